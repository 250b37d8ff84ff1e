/*
 * Android service that turns MsgPack commands from start intents into byte frames and sends them
 * by UDP. When Motion.ISLAN is set, frames go as a broadcast to the LAN on port 9527; otherwise
 * they go to a configured server host on port 9528. Commands and replies meet on the handler: what
 * 0 stores the command as the single pending request and sends it unless isSendingData is set, and
 * what 8 passes a reply to dealData. What 99 runs dealData with null after termination is
 * reported. onReceivedPacket filters incoming frames by sender IP and MAC bytes, and dealData
 * clears the pending request and rebroadcasts the reply under an action chosen from room_id and
 * commandByte.
 */
package com.aldatix.library.myudp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.talritra.library.utile.JSONHelper;
import com.talritra.library.utile.Motion;
import com.talritra.library.utile.ServiceUtile;
import com.aldatix.library.db.DBManage;
import com.aldatix.library.entity.MsgPack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UDPCenter extends Service implements UdpReceiveLisener {
	Timer timer;
	Timer timer_Server;
	TimerTask timer_ServerTask;
	String host = "";
	/**
	 * Ports handed to MyUdp: the LAN wrapper gets lanPort for both arguments, the WAN wrapper gets
	 * wanPort and 0.
	 */
	int lanPort = 9527;
	int wanPort = 9528;
	InetAddress wanAddress = null;
	/**
	 * lastTime and currentTime are only used by sendDelayed to space consecutive sends.
	 */
	private long lastTime;
	private long currentTime;
	/**
	 * Set by getFromMac; stamped into every outgoing MsgPack and compared with bytes 3..6 of every
	 * received frame.
	 */
	private String fromMac = "";

	ExecutorService es = Executors.newFixedThreadPool(5);
	DatagramSocket lanSocket;
	DatagramSocket wanSocket;
	DatagramPacket lanPacket;
	DatagramPacket wanPacket;
	InetAddress lanAddress;
	private boolean fromLan;
	/**
	 * Sequence number stamped by assemblyMsg; it wraps from 255 back to 0, so it stays within
	 * 0..255.
	 */
	private int num;
	/**
	 * 主机应答计数，收到主机确认时加1，收到结果或保存新命令时清0
	 */
	private int getHostStateCount = 0;

	private DBManage dbm;
	WifiManager.MulticastLock lanlock;
	WifiManager.MulticastLock wanlock;
	private int room_id;

	/**
	 * Set only by reRequestTimeSet: 14000 ms for the same commandByte/room_id cases that get the
	 * longer resend interval, 1500 ms otherwise.
	 */
	private int OneRequestTimeOut = 0;
	/**
	 * Interval in ms passed to MyUdp.initPacket and used as both delay and period of the resend
	 * timer; onStartCommand picks 5000 for commandByte -47/-43 or room_id 997/1001, else 500.
	 */
	private int repeatRequesTime = 0;
	/**
	 * Grows by repeatRequesTime on each resend tick; reset to 0 when a reply arrives or a new
	 * command replaces the pending one.
	 */
	private int countTime = 0;
	/**
	 * Byte 13 of the last assembled frame, unless that byte was -42; it selects the resend
	 * interval, the startTimer path and the reply's broadcast action.
	 */
	private byte commandByte;
	private boolean isResaveData = true;
	private Timer reSendTimer;
	private TimerTask mTimerTast;
	/**
	 * Holds at most one pending MsgPack, because saveRequest clears the list before adding.
	 */
	private List requestList;
	/**
	 * Static gate read by the handler: while true, new commands are stored but not sent; it is
	 * cleared on a reply, on replacement, by handler what 101, or when the list is empty at start.
	 */
	public static boolean isSendingData;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	MyUdp udp_lan, udp_wan;
	boolean isReceive;
	private String ip;
	private List receiveList = new ArrayList();

	@Override
	public void onCreate() {
		super.onCreate();
		this.isReceive = true;
		requestList = new ArrayList();
		dbm = DBManage.install(getApplicationContext());
		getFromMac();
		initData();
	}

	public void startRequest(MsgPack mpk) {
		if (Motion.ISLAN) {
			// In LAN mode the periodic server sender from startTimer_wan2Server is stopped, so
			// only WAN mode keeps sending to the server.
			if (timer_Server != null) {
				timer_ServerTask.cancel();
				timer_Server.cancel();
				timer_Server = null;
				timer_Server = null;
			}
			sendData2Host(mpk, 1);
		} else {
			sendData2Host(mpk, 2);
		}
	}

	/**
	 * 消息之间发送有间隔，而不是粘在一起发送的，所以加上50ms间隔。
	 */
	public void sendDelayed() {
		// Sleeps the rest of a 50 ms gap since the previous call; e.g. called 20 ms after the last
		// one it sleeps 30 ms. lastTime takes the time read before sleeping.
		currentTime = System.currentTimeMillis();
		if (currentTime - lastTime < 50) {
			try {
				Thread.sleep(50 - (currentTime - lastTime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lastTime = currentTime;
	}

	/**
	 * 保存当前要发送的命令
	 * 
	 * @param msgPack
	 */
	public void saveRequest(MsgPack msgPack) {
		getHostStateCount = 0;
		if (requestList == null) {
			requestList = new ArrayList();
		}
		// A non-empty list means an earlier command is still pending; it is discarded, countTime
		// reset and isSendingData cleared, so handler what 0 sends the new command at once.
		if (requestList.size() == 0) {
			requestList.add(msgPack);
		} else {
			System.out.println("---不同命令---");
			countTime = 0;
			requestList.clear();
			requestList.add(msgPack);
			isSendingData = false;
		}

	}

	// 取出列表中的 当前要发送的命令
	public MsgPack getFristRequest() {
		MsgPack mp = null;
		if (requestList.size() != 0) {
			mp = (MsgPack) requestList.get(0);
		}
		return mp;
	}

	// 移除消息列表的第一个消息
	public void removeFristRequest() {
		if (requestList.size() != 0) {
			requestList.remove(0);
		}
	}

	// 创建消息
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("----onStartCommand----");
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// A wanMac extra restarts the 30 s server sender on its own, whether or not the same
		// intent also carries a msgPack.
		String wan_mac = intent.getStringExtra("wanMac");
		if (wan_mac != null) {
			startTimer_wan2Server(wan_mac);
		}
		MsgPack msgPack = (MsgPack) intent.getSerializableExtra("msgPack");
		if (msgPack == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// Defaults to 1000 when absent; 997, 998, 999 and 1001 change frame building, resend
		// interval and reply routing.
		room_id = intent.getIntExtra("LIVINGROOM", 1000);

		// assemblyMsg also updates commandByte, so the checks below see this frame's byte 13, or
		// the previous value when byte 13 is -42 or the frame is shorter than 18 bytes.
		byte[] data = assemblyMsg(msgPack);

		// Frames shorter than 18 bytes, or with commandByte still 0, are dropped without sending.
		if (data == null || commandByte == 0) {
			return super.onStartCommand(intent, flags, startId);
		}
		if (data.length < 18) {
			return super.onStartCommand(intent, flags, startId);
		}
		msgPack.setSendData(data);
		if (commandByte == -47 || commandByte == -43 || room_id == 997 || room_id == 1001) {
			repeatRequesTime = 5000;
		} else {
			repeatRequesTime = 500;
		}
		isResaveData = true;
		if (requestList == null || requestList.size() == 0) {
			isSendingData = false;

		}

		// For commandByte -43, -47 and -48 the send waits until startTimer sees a Wi-Fi address;
		// all other commands go straight to the handler.
		if (commandByte == -43 || commandByte == -47 || commandByte == -48) {
			startTimer(msgPack);
		} else {
			Message msg = handler.obtainMessage(0, msgPack);
			handler.sendMessage(msg);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	public void reRequestTimeSet(int requestTime1, int requestTime2) {
		// Uses the same commandByte/room_id test as onStartCommand to choose between the two
		// supplied intervals.
		if (commandByte == -47 || commandByte == -43 || room_id == 997 || room_id == 1001) {
			OneRequestTimeOut = 14000;
			repeatRequesTime = requestTime1;
		} else {
			OneRequestTimeOut = 1500;
			repeatRequesTime = requestTime2;
		}
	}

	// 每秒检查wifi地址：有地址时重新初始化后发送命令，没有地址时改走外网发送
	public void startTimer(final MsgPack msgPack) {
		Timer timer = new Timer();
		TimerTask mTimerTast = new TimerTask() {

			@Override
			public void run() {
				WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = manager.getConnectionInfo();
				String ssid = info.getSSID();
				System.out.println("ssid:" + ssid);
				String smac = info.getMacAddress().replace(":", "");
				String mIpAddress = "";
				int ipAddress = manager.getConnectionInfo().getIpAddress();
				if (ipAddress == 0) {
					cancel();
					Motion.ISLAN = false;
					Message msg = handler.obtainMessage(0, msgPack);
					handler.sendMessage(msg);
				} else {
					mIpAddress = ServiceUtile.intToIp(ipAddress);
					if (!mIpAddress.equals("0.0.0.0")) {
						cancel();

						initData();
						Message msg = handler.obtainMessage(0, msgPack);
						handler.sendMessage(msg);
					}

				}
			}
		};
		timer.schedule(mTimerTast, 1000, 1000);
	}

	public void startTimer_wan2Server(final String mac) {
		// Cancels any earlier sender so only one runs; the new one sends at once and then every 30
		// s.
		if (timer_Server != null) {
			timer_ServerTask.cancel();
			timer_Server.cancel();
			timer_Server = null;
			timer_Server = null;
		}
		timer_Server = new Timer();
		timer_ServerTask = new TimerTask() {
			@Override
			public void run() {
				sendToServer(mac);

			}
		};
		timer_Server.schedule(timer_ServerTask, 0, 30000);

	}

	public void destroySendTimed() {
		// Calling this again does nothing, because mTimerTast is nulled after cancelling.
		if (mTimerTast != null) {
			mTimerTast.cancel();
			reSendTimer.cancel();
			reSendTimer = null;
			mTimerTast = null;
			LogUtils.e("---销毁重发机制---");
		}
	}

	public void ResendTimed() {
		// Each tick adds repeatRequesTime to countTime and posts handler message 100;
		// Timer.schedule throws if repeatRequesTime is zero or negative.
		reSendTimer = new Timer();
		mTimerTast = new TimerTask() {

			@Override
			public void run() {
				LogUtils.e("lan----数据重发！");
				countTime = countTime + repeatRequesTime;
				Message message = handler.obtainMessage(100);
				handler.sendMessage(message);
			}
		};
		reSendTimer.schedule(mTimerTast, repeatRequesTime, repeatRequesTime);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 组装要发送的数据，填入来源mac和序号
	 */
	public byte[] assemblyMsg(MsgPack msgPack) {
		// Every call uses up one sequence number, even if onStartCommand later drops the frame.
		msgPack.setFromMac(fromMac);
		msgPack.setNum(num);
		num++;
		if (num > 255) {
			num = 0;
		}
		byte[] data = new byte[0];
		// room_id 1001 builds a host-setting frame, all others a request frame, both through
		// JSONHelper.
		if (room_id == 1001) {
			data = JSONHelper.getHostSettingByte(msgPack, room_id);

		} else {

			data = JSONHelper.getRequestByte(msgPack);
		}
		// The length check guarantees index 13 exists before it is copied into commandByte.
		if (data != null && data.length >= 18 && data[13] != -42) {
			commandByte = data[13];

		}
		return data;
	}

	/**
	 * 处理wifi控制命令
	 * 
	 * @param msgPack
	 *            要发送的命令
	 * @param flag
	 *            标识符，1表示局域网，2表示外网
	 */
	public void sendData2Host(final MsgPack msgPack, int flag) {
		byte[] data = msgPack.getSendData();
		// A running wrapper from the previous send is told to stop receiving before it is
		// replaced; every send creates a new MyUdp.
		if (flag == 1) {
			if (udp_lan != null && udp_lan.isAlive()) {
				System.out.println("----lan interrupt----");
				udp_lan.setReceive(false);
				udp_lan = null;
			}
			udp_lan = new MyUdp(lanPort, lanPort, this);
			udp_lan.setIp(ip);
			udp_lan.initPacket(data, host, repeatRequesTime);
		} else {
			// The WAN frame is the LAN frame plus a 4-byte trailer copied from bytes 3..6; e.g. an
			// 18-byte frame becomes 22 bytes whose bytes 18..21 equal bytes 3..6.
			byte[] bt = new byte[data.length + 4];
			System.arraycopy(data, 0, bt, 0, data.length);
			System.arraycopy(data, 3, bt, data.length, 4);
			String strBt = JSONHelper.Bytes2HexString(bt);
			System.out.println("wan data:" + strBt);

			if (udp_wan != null && udp_wan.isAlive()) {
				System.out.println("----wan interrupt----");
				udp_wan.setReceive(false);
				udp_wan = null;
			}
			udp_wan = new MyUdp(wanPort, 0, this);
			udp_wan.setIp(ip);
			udp_wan.initPacket(bt, System.getProperty("server.ip", "203.0.113.10"), repeatRequesTime);

		}
	}

	public void sendBroadCast(String action, byte[] data) {
		Intent codeIntent = new Intent();
		codeIntent.setAction(action);
		codeIntent.putExtra("result", data);
		sendBroadcast(codeIntent);
	}

	private void dealData(byte[] data) {
		// Byte 13 of -25 counts as a host acknowledgement: resending stops but the request stays
		// pending. Any other non-null frame completes the request. A null frame skips this
		// bookkeeping and still broadcasts null under the routed action.
		if (data != null && data[13] == -25) {
			getHostStateCount++;
			destroySendTimed();
			System.out.println("------------主机已收到命令------------");

		} else {

			if (data != null) {
				System.out.println("------------接收到命令成功------------");

				countTime = 0;
				getHostStateCount = 0;
				removeFristRequest();
				MsgPack mp = getFristRequest();
				if (mp == null) {
					destroySendTimed();
				}
				isSendingData = false;

				String str = JSONHelper.Bytes2HexString(data);
				System.out.println("recevie:" + str);

			}
			// Routing order matters: room_id 998 and 999 win over any command byte, then -43 or
			// 997, then on/off replies by byte 13, then -47 or 1001; anything else is not
			// broadcast.
			if (room_id == 998) {
				System.out.println();
				Intent codeIntent = new Intent();
				codeIntent.setAction("com.aldatix.juren.wancheck");
				codeIntent.putExtra("result", data);
				sendBroadcast(codeIntent);
			} else if (room_id == 999) {
				Intent codeIntent = new Intent();
				codeIntent.setAction("com.aldatix.juren.checklan");
				codeIntent.putExtra("result", data);
				sendBroadcast(codeIntent);
			} else if (commandByte == -43 || room_id == 997) {

				sendBroadCast("com.aldatix.juren.wifilist", data);

			} else {
				if (data != null && (data[13] == Motion.ON || data[13] == Motion.OFF)) {

					sendBroadCast("com.aldatix.juren.onoff", data);
				} else if (commandByte == -47 || room_id == 1001) {

					sendBroadCast("com.aldatix.juren.hostsetting", data);
				}
			}
		}
	}

	/**
	 * Removes one entry from receiveList every 500 ms and stops once the list is empty; while
	 * timer is non-null, a second call starts nothing.
	 */
	public void startTimer(final List list) {
		if (timer == null) {
			timer = new Timer();
			TimerTask mTimerTast = new TimerTask() {

				@Override
				public void run() {
					if (receiveList.size() == 0) {
						cancel();
						timer.cancel();
						timer = null;
					} else {
						String s = (String) receiveList.get(0);
						receiveList.remove(0);
					}
				}
			};
			timer.schedule(mTimerTast, 500, 500);
		}
	}

	public void getFromMac() {
		// 获取wifi信息
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String ssid = info.getSSID();
		// Strips colons, replaces the first six hex digits with 02 and lowercases; e.g.
		// aa:bb:cc:dd:ee:ff becomes 02ddeeff, eight hex digits matching the four MAC bytes
		// compared on receive.
		String smac = info.getMacAddress().replace(":", "");
		fromMac = smac;
		if (!TextUtils.isEmpty(fromMac)) {
			if (fromMac.length() > 4) {
				fromMac = "02" + fromMac.substring(6, fromMac.length());
				fromMac = fromMac.toLowerCase();
				System.out.println("fromMac:" + fromMac);
			}
		}

	}

	private void initData() {
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		int ipAddress = manager.getConnectionInfo().getIpAddress();
		// ip is this device's own address; onReceivedPacket drops packets whose source equals it.
		ip = ServiceUtile.intToIp(ipAddress);

		lanlock = manager.createMulticastLock("lan");
		wanlock = manager.createMulticastLock("lan");

		String way = Formatter.formatIpAddress(manager.getDhcpInfo().gateway);

		// Replaces the gateway's last octet with 255, e.g. gateway x.y.z.1 gives x.y.z.255; on an
		// exception it falls back to 255.255.255.255.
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
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		try {
			wanAddress = InetAddress.getByName(System.getProperty("server.ip", "203.0.113.10"));
			System.out.println("wanAddress:" + wanAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Bound to the looper of the thread that creates the service, so all request-list and flag
	 * changes posted here run on that one thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {// UI线程

			switch (msg.what) {
			case 0:
				MsgPack mpk = (MsgPack) msg.obj;

				saveRequest(mpk);
				if (mpk != null) {
					if (!isSendingData) {
						isSendingData = true;
						startRequest(mpk);
					}
				}
				break;
			case 8:
				byte[] receivedData = (byte[]) msg.obj;

				dealData(receivedData);
				break;
			case 99:
				dealData(null);
				break;
			case 101:
				isSendingData = false;
				break;
			default:
				break;
			}

		};

	};
	int count = 0;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Any connectivity change switches back to LAN mode, so the next command tries the LAN
			// path again.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "网络状态已经改变");
				Motion.ISLAN = true;
			}
		}
	};

	public void sendToServer(String toMac) {
		// Builds an info-128 message for toMac and posts it like any other command, so saveRequest
		// replaces whatever request is pending.
		MsgPack msgPack = new MsgPack();
		int info = 128;
		msgPack.setInfo(info);
		String userNM = "214";
		String data1 = Integer.toHexString(Integer.parseInt(userNM));
		msgPack.setToMac(toMac);
		msgPack.setMsgData(data1);
		byte[] data = assemblyMsg(msgPack);

		msgPack.setSendData(data);

		Message msg = handler.obtainMessage(0, msgPack);
		handler.sendMessage(msg);
	}

	private void sendPacket(MsgPack msgPacket) {
		if (msgPacket != null) {
			// Re-enters the service with room_id 999, so the reply is broadcast under the checklan
			// action.
			Intent service = new Intent(getApplicationContext(),
					UDPCenter.class);
			service.putExtra("msgPack", msgPacket);
			service.putExtra("LIVINGROOM", 999);
			startService(service);
		}
	}

	/**
	 * 判断数据是否合理，根据校验码校验
	 * 
	 * @param bt
	 *            接收的数据
	 */
	public boolean isLegal(byte[] bt) {
		// Sums bytes 2 through length-2 with byte wraparound and compares the sum with the last
		// byte; e.g. AA 55 01 02 03 06 passes, since 1+2+3=6.
		byte sun = 0;
		for (int i = 2; i < bt.length - 1; i++) {
			sun += bt[i];
			sun = (byte) (sun & 0xff);
		}
		byte last = bt[bt.length - 1];
		if (last == sun) {
			return true;
		} else {
			return false;
		}
	}

	int i = 0;

	@Override
	public void onReceivedPacket(DatagramPacket packet) {
		// Drops frames from this device's IP, frames shorter than 14 bytes, frames whose bytes
		// 3..6 differ from fromMac, and frames not starting -86, 85; the length check keeps
		// dealData's read of byte 13 in range.
		String hostIp = packet.getAddress().getHostAddress();
		if(!hostIp.equals(ip)){
			byte[] bt = getData(packet);
			if (bt.length < 14) {
				return;
			}
			String str = JSONHelper.Bytes2HexString(bt);
			System.out.println("reseve " + i++ + " :" + str);
			byte[] fromMac_byte = new byte[4];
			System.arraycopy(bt, 3, fromMac_byte, 0, fromMac_byte.length);

			String strss = fromMac.toLowerCase();
			String frommac = JSONHelper.Bytes2HexString(fromMac_byte).toLowerCase();
			if (strss.equals(frommac)) {
				isLegal(bt);
				if (bt != null && bt[0] == -86 && bt[1] == 85) {
					Message message = handler.obtainMessage(8, bt);
					handler.sendMessage(message);
				}
			}
		}
		
	}

	@Override
	public void onServiceTerminated(Exception error) {
		System.out.println("error:" + error);
		// dealData then runs with null, so the routed broadcast carries no result.
		Message message = handler.obtainMessage(99);
		handler.sendMessage(message);
	}

	public byte[] getData(DatagramPacket packet) {
		// Copies only the received length from offset 0, since the packet's buffer can be longer
		// than the datagram.
		int length = packet.getLength();
		byte[] bt = new byte[length];
		byte[] bb = packet.getData();
		System.arraycopy(bb, 0, bt, 0, length);
		return bt;
	}

}
