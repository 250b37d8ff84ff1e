/*
 * Replacement for the ESP-Touch smart-config library: sends the phone's Wi-Fi SSID and password to unconfigured
 * devices on the LAN and waits for one to answer. Written from its caller, OneKey2Connected.
 *
 * Wire format (this project's own): a UDP datagram to the LAN broadcast address, port 18960 (PORT), repeated every
 * 500 ms until a device answers or 60 s (TIMEOUT_MS) pass. The broadcast address is the phone's DHCP gateway with
 * its last octet replaced by 255 (a.b.c.1 -> a.b.c.255; runs set the gateway to 127.0.0.1, so it is 127.0.0.255).
 * The payload is UTF-8 text, four lines separated by '\n':
 *     ssid, bssid of the access point, password, hidden ("1" when the SSID is hidden, else "0")
 * A device answers with one datagram to the sender's address and port; its payload is the device's BSSID and the
 * sender address is the device's IP.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {

	private static final String TAG = "EsptouchTask";
	/** The UDP port the devices listen on. */
	public static final int PORT = 18960;
	/** How long the task waits for a device. */
	public static final int TIMEOUT_MS = 60000;
	/** How long it waits for an answer before sending again. */
	private static final int INTERVAL_MS = 500;

	private final String mSsid;
	private final String mBssid;
	private final String mPassword;
	private final boolean mSsidHidden;
	private final Context mContext;
	private volatile boolean mInterrupted;
	private volatile DatagramSocket mSocket;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		mSsid = apSsid;
		mBssid = apBssid;
		mPassword = apPassword;
		mSsidHidden = isSsidHidden;
		mContext = context;
	}

	/**
	 * expectTaskResultCount is ignored. This stub stops at the first answer and always returns one
	 * result, whereas the ESP-Touch library collects up to that many results, each with the
	 * device's BSSID and address.
	 */
	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		boolean suc = false;
		try (DatagramSocket socket = new DatagramSocket()) {
			mSocket = socket;
			socket.setBroadcast(true);
			socket.setSoTimeout(INTERVAL_MS);
			InetAddress target = InetAddress.getByName(broadcastHost());
			// The settings go out as plain text in one datagram, unlike the ESP-Touch library,
			// which encodes them in the lengths of many UDP packets.
			byte[] payload = (mSsid + "\n" + mBssid + "\n" + mPassword + "\n" + (mSsidHidden ? "1" : "0"))
					.getBytes(StandardCharsets.UTF_8);
			DatagramPacket out = new DatagramPacket(payload, payload.length, target, PORT);
			byte[] buf = new byte[256];
			long deadline = System.currentTimeMillis() + TIMEOUT_MS;
			while (!mInterrupted && System.currentTimeMillis() < deadline) {
				socket.send(out);
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(in);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String deviceBssid = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).trim();
				Log.i(TAG, "device " + deviceBssid + " answered from " + in.getAddress().getHostAddress());
				suc = true;
				break;
			}
		} catch (IOException e) {
			if (!mInterrupted) {
				Log.e(TAG, "smart-config failed", e);
			}
		} finally {
			mSocket = null;
		}
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		results.add(new Result(suc, !suc && mInterrupted));
		return results;
	}

	@Override
	public void interrupt() {
		mInterrupted = true;
		DatagramSocket socket = mSocket;
		if (socket != null) {
			socket.close();
		}
	}

	/** The DHCP gateway with its last octet replaced by 255. */
	private String broadcastHost() {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String gateway = Formatter.formatIpAddress(wifi.getDhcpInfo().gateway);
		return gateway.substring(0, gateway.lastIndexOf(".") + 1) + "255";
	}

	private static class Result implements IEsptouchResult {
		private final boolean mSuc;
		private final boolean mCancelled;

		Result(boolean suc, boolean cancelled) {
			mSuc = suc;
			mCancelled = cancelled;
		}

		@Override
		public boolean isSuc() {
			return mSuc;
		}

		@Override
		public boolean isCancelled() {
			return mCancelled;
		}
	}
}
