/*
 * Turns MsgPack requests into UDP datagrams. A caller starts the service with a "msgPack" extra,
 * and onStartCommand then hands it to assemblyMsg. That step stamps the sender MAC and a rolling
 * sequence number, serialises the pack through JSONHelper and appends the current user id bytes.
 * sendData2Host then queues a pool task that lazily opens a socket on lanPort and sends the bytes
 * to wanAddress. initData works out the local broadcast host and the server address once, when the
 * service is created.
 */
package com.smart.activity.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talritra.library.utile.JSONHelper;
import com.talritra.library.utile.ServiceUtile;
import com.aldatix.library.entity.MsgPack;
import com.aldatix.library.udp.IpAddress;
import com.aldatix.library.udp.UdpPacket;
import com.aldatix.library.udp.UdpProvider;
import com.aldatix.library.udp.UdpProviderListener;
import com.aldatix.library.udp.UdpSocket;
import com.smart.ReplaceAppliction;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPService extends Service implements UdpProviderListener {

	/**
	 * A pool task creates the lazy socket and provider fields on first use.
	 */
	ExecutorService es = Executors.newFixedThreadPool(5);
	int lanPort = 9998;
	int wanPort = 9528;
	IpAddress mIpAddress;
	UdpPacket mUdpPacket;
	UdpProvider mUdpProvider_lan;
	UdpProvider mUdpProvider_wan;
	UdpSocket mUdpSocket_lan;
	UdpSocket mUdpSocket_wan;
	InetAddress lanAddress;
	InetAddress wanAddress = null;
	String fromMac;
	int nu = 5;
	int check = 179;
	int i = 0;
	int room_id;
	byte countByte;
	WifiManager.MulticastLock lanlock;
	WifiManager.MulticastLock wanlock;
	String host;
	String ip;
	/**
	 * The sequence number stamped on each outgoing pack. It runs from 0 to 255 and then wraps.
	 */
	int num;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		fromMac = ServiceUtile.getFromMac(this);
		TextUtils.isEmpty(fromMac);

		// Addresses are resolved once here, so later network changes are not picked up until the
		// service is recreated.
		initData();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("----onStartCommand----");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		System.out.println("ssid:"+ssid);
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		MsgPack msgPack = (MsgPack) intent.getSerializableExtra("msgPack");
		if (msgPack == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		byte[] result = assemblyMsg(msgPack);
		// assemblyMsg returns short payloads unchanged. One under 15 bytes is dropped here, but 15
		// to 17 bytes pass through without the user id appended.
		if (result == null || result.length < 15) {// 解析数据错误
			return super.onStartCommand(intent, flags, startId);
		}
		msgPack.setSendData(result);

		sendData2Host(msgPack);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 组装json数据
	 * 
	 * @param msgPack
	 * @return
	 */
	public MsgPack setData(MsgPack msgPack) {
		// Builds the JSON with a "byteArray" placeholder in MsgData. It then splits the text at
		// that placeholder and splices the 18 raw bytes between the two halves, inside the
		// original quotes.
		JSONObject jo = new JSONObject();
		String ss = "byteArray";
		byte[] bts = new byte[18];
		bts[0] = -86;
		bts[1] = 85;
		bts[2] = 16;
		bts[7] = 1;
		bts[8] = 1;
		bts[9] = 1;
		bts[10] = 1;
		bts[11] = -128;
		bts[12] = 18;
		bts[13] = -48;
		bts[17] = -31;
		try {
			jo.put("Keyword", 1025);
			jo.put("Active", 25);
			jo.put("Mac", 1024);
			jo.put("Direction", 0);
			jo.put("MsgData", ss);
			String str = jo.toString();
			int num = str.indexOf("byteArray");
			String str1 = str.substring(0, num);
			String str2 = str.substring(num + ss.length(), str.length());
			byte[] bt1 = str1.getBytes();
			byte[] bt2 = str2.getBytes();
			// The total length is the JSON text minus the placeholder, plus the 18 spliced bytes.
			byte[] bt = new byte[bt1.length + bt2.length + 18];
			System.arraycopy(bt1, 0, bt, 0, bt1.length);
			System.arraycopy(bts, 0, bt, bt1.length, bts.length);
			System.arraycopy(bt2, 0, bt, bt1.length + bts.length, bt2.length);
			msgPack.setSendData(bt);
			String stt = JSONHelper.Bytes2HexString(bt);
			System.out.println("send:" + stt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgPack;
	}

	/**
	 * 数据组装
	 * 
	 * @param msgPack
	 * @return
	 */
	public byte[] assemblyMsg(MsgPack msgPack) {

		msgPack.setFromMac(fromMac);

		msgPack.setNum(num);
		// Post-increment with wrap. For example, num 254 sends 254 and becomes 255, and 255 sends
		// 255 and becomes 0.
		num = ((num + 1) > 255) ? 0 : (num + 1);

		byte[] registData = JSONHelper.getRequestByte(msgPack);

		// A null or short payload is returned as is, and onStartCommand decides whether to drop
		// it.
		if (registData == null || registData.length < 18) {// 解析数据错误
			return registData;
		}

		// The user id bytes go straight after the serialised request, with no separator.
		byte[] bt2 = new ReplaceAppliction().getUser().getUser_id()
				.getBytes();
		byte[] result = new byte[registData.length + bt2.length];
		System.arraycopy(registData, 0, result, 0, registData.length);

		System.arraycopy(bt2, 0, result, registData.length, bt2.length);

		String strBt = JSONHelper.Bytes2HexString(result);
		System.out.println("result:" + strBt);
		return result;
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		WifiManager wifi_service = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		int ipInt = wifiinfo.getIpAddress();
		ip = ServiceUtile.intToIp(ipInt);

		lanlock = wifi_service.createMulticastLock("lan");
		wanlock = wifi_service.createMulticastLock("lan");

		// 局域网地址
		String way = Formatter.formatIpAddress(wifi_service.getDhcpInfo().gateway);
		int lastDot = way.lastIndexOf(".");
		try {
			host = way.substring(0, lastDot + 1) + "255";
			System.out.println("host:" + host);
		} catch (Exception e) {
			host = "255.255.255.255";
		}
		try {
			lanAddress = InetAddress.getByName(host);
			System.out.println("lanAddress:" + lanAddress);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}

		try {
			// The server address comes from the "server.ip" system property, with a built-in
			// default when it is unset.
			wanAddress = InetAddress.getByName(System.getProperty("server.ip", "203.0.113.10"));
			System.out.println("wanAddress:" + wanAddress);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 数据发送函数 发送至服务器或者中心
	 * 
	 * @param msgPack
	 */
	public void sendData2Host(MsgPack msgPack) {
		nu++;
		check++;

		byte[] result = msgPack.getSendData();

		String strBt = JSONHelper.Bytes2HexString(result);
		System.out.println("result11:" + strBt);

		// The packet is sent to wanAddress, but to the port number held in lanPort.
		mIpAddress = new IpAddress(wanAddress);
		// Each pool task sends its own packet, not whatever the field holds when the task runs.
		final UdpPacket packet = mUdpPacket = new UdpPacket(result, result.length, mIpAddress, lanPort);

		es.execute(new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A failed bind leaves the socket null and is only printed. The provider below
					// is then built with that value.
					if (mUdpSocket_lan == null) {
						mUdpSocket_lan = new UdpSocket(lanPort);
					}
				} catch (SocketException e1) {
					e1.printStackTrace();
				}
				if (mUdpProvider_lan == null) {
					mUdpProvider_lan = new UdpProvider(mUdpSocket_lan,
							UDPService.this);
				}
				try {
					mUdpProvider_lan.send(packet);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}));

	}

	@Override
	public void onReceivedPacket(UdpProvider UdpProviderObj, UdpPacket packet) {
		byte[] bt = packet.getData();
		// Datagrams whose source matches this device's Wi-Fi address are returned from early,
		// which filters out the device's own echoes.
		if (bt != null) {
			String hostIp = packet.getIp();
			if (hostIp.equals(ip)) {
				return;
			}
		}
	}

	@Override
	public void onServiceTerminated(UdpProvider UdpProviderObj, Exception e) {
		
	}
	
	/**
	 * 对外的发送函数，只需传一个MsgPack对象
	 * @param msgPacket
	 * @param room_id
	 */
	protected void sendPacket(MsgPack msgPacket,int room_id){
		// A null pack is ignored. Otherwise the pack goes back through startService, so it is
		// handled by onStartCommand like any external request.
		if(null != msgPacket){
			Intent lanService = new Intent(getApplicationContext(), UDPService.class);
			lanService.putExtra("msgPack", msgPacket);
			lanService.putExtra("LIVINGROOM", room_id);
			this.startService(lanService);
		}
	}
	
}
