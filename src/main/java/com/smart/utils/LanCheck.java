/*
 * Logs in over the local network by sending a serialized command as a UDP broadcast and waiting
 * for a reply. startCheckLan turns the command into UTF-8 JSON, runs check on a new thread, and
 * posts the outcome to the main thread. check sends the packet up to TRIES times, waiting TIMEOUT
 * ms for each reply. A reply with Result 1 stores its MsgData as the user and reports the sender's
 * address as the host IP. getBroadcastHost supplies the subnet broadcast address that check sends
 * to.
 */
package com.smart.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.google.gson.Gson;
import com.smart.ReplaceAppliction;
import com.smart.entity.CMDCode;
import com.smart.entity.User;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * 局域网登录：把登录命令以UDP广播发到本网段（网关地址末段换成255）的10005端口，
 * 应答的Result为1即登录成功，应答的来源地址就是主机IP；其他结果或没有应答即登录失败。
 */
public class LanCheck {
	private static final int PORT = 10005;
	/**
	 * Receive timeout in milliseconds for each try; with two tries, a silent network fails after
	 * about six seconds.
	 */
	private static final int TIMEOUT = 3000;
	private static final int TRIES = 2;

	private Context context;
	private Login4LanListener listener;
	/**
	 * Bound to the main looper, so listener callbacks always run on the UI thread, whichever
	 * thread check ran on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface Login4LanListener {
		void lan_loginSuccess(String targetIp);

		void lan_loginFailure();
	}

	public LanCheck(Context context) {
		this.context = context;
	}

	public void setOnLogin4Listener(Login4LanListener listener) {
		this.listener = listener;
	}

	public void startCheckLan(CMDCode cmd) {
		// Serialized once, before the thread starts, so every retry sends the same bytes.
		final byte[] data = new Gson().toJson(cmd).getBytes(StandardCharsets.UTF_8);
		new Thread() {
			@Override
			public void run() {
				final String ip = check(data);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ip != null) {
							// listener is read when the posted runnable runs, not when the check
							// started.
							listener.lan_loginSuccess(ip);
						} else {
							listener.lan_loginFailure();
						}
					}
				});
			}
		}.start();
	}

	/** 发送并等待应答，Result为1时返回应答方IP，其他结果或没有应答返回null */
	private String check(byte[] data) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(TIMEOUT);
			InetAddress host = InetAddress.getByName(getBroadcastHost());
			// Replies longer than 1024 bytes are cut to the buffer size, and the JSON parse that
			// follows would then fail.
			byte[] buf = new byte[1024];
			for (int i = 0; i < TRIES; i++) {
				socket.send(new DatagramPacket(data, data.length, host, PORT));
				DatagramPacket answer = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(answer);
					String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
					JSONObject reply = new JSONObject(text);
					// The user is saved only when Result is 1 and MsgData is an object; a Result
					// of 1 without MsgData still counts as success.
					if (reply.optInt("Result") == 1 && reply.optJSONObject("MsgData") != null) {
						// 同服务器登录（DisposeImpl.login）：保存应答里的用户
						new ReplaceAppliction().setUser(
								new Gson().fromJson(reply.getJSONObject("MsgData").toString(), User.class));
					}
					// Any other Result returns null at once, with no further try; only a timeout
					// leads to another send.
					return reply.optInt("Result") == 1 ? answer.getAddress().getHostAddress() : null;
				} catch (SocketTimeoutException e) {
					// 超时，再试一次
				}
			}
		} catch (Exception e) {
			// A reply that is not valid JSON throws out of the inner try and lands here, so it
			// ends all tries and reports failure.
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return null;
	}

	/** 同UDPCenter：DHCP网关地址末段换成255，出错时用255.255.255.255 */
	private String getBroadcastHost() {
		WifiManager manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String way = Formatter.formatIpAddress(manager.getDhcpInfo().gateway);
		try {
			return way.substring(0, way.lastIndexOf(".") + 1) + "255";
		} catch (Exception e) {
			return "255.255.255.255";
		}
	}
}
