/*
 * Relays the byte array stored under the "result" extra of each received broadcast to one
 * registered listener. The action-name constants are for registering and sending these intents.
 * onReceive does not check the action, so every action this receiver is registered for reaches the
 * same callback.
 */
package com.aldatix.library.myudp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收广播中的 "result" 数据并交给监听器
 *
 */
public class HostSetting_BroadCastReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.aldatix.juren.hostsetting";
	public static final String LIGHTONOF = "com.aldatix.juren.lightonoff";
	public static final String WIFILIST = "com.aldatix.juren.wifilist";
	public static final String HOSTMAC = "com.aldatix.juren.gethostmac";
	public static final String DATAUPLOAD = "com.aldatix.juren.dataupload";
	public static final String ONOFF = "com.aldatix.juren.onoff";
	public static final String MODIFY = "com.aldatix.juren.modify";
	public static final String WANHOSTISCONNECT = "com.aldatix.juren.wancheck";
	public static final String MODE1LISTENER = "com.aldatix.juren.mode1listenr";
	public static final String ADDMAC = "com.aldatix.juren.addmac";
	public static final String CHECKLAN = "com.aldatix.juren.checklan";
	public static final String REMOTE_CONTROL = "com.aldatix.remote_control";

	private HostSettingListener listener;

	public interface HostSettingListener {
		public void OnHostSettingListener(byte[] data);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] bt = intent.getByteArrayExtra("result");
		// setOnHostSettingListener must be called before the first broadcast arrives, because a
		// null listener throws here; bt is null when the intent carries no "result" extra.
		listener.OnHostSettingListener(bt);
	}

	public void setOnHostSettingListener(HostSettingListener listener) {
		this.listener = listener;
	}
}
