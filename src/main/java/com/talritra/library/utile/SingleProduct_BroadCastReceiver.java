/*
 * Broadcast receiver that passes the "result" byte-array extra of each received intent to one
 * HostSettingListener; it also holds a set of action string constants.
 */
package com.talritra.library.utile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SingleProduct_BroadCastReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.aldatix.singleproduct.hostsetting";
	public static final String WIFILIST = "com.aldatix.singleproduct.wifilist";
	public static final String SOCKETACTION = "com.aldatix.singleproduct.socket";
	public static final String CHECKLAN="com.aldatix.singleproduct.checklan";
	public static final String ADDMAC="com.aldatix.singleproduct.addmac";
	public static final String HOSTMAC="com.aldatix.singleproduct.gethostmac";
	public static final String WANHOSTISCONNECT="com.aldatix.singleproduct.wancheck";//检测wan下主机是否连接广播
	
	private HostSettingListener listener;

	public SingleProduct_BroadCastReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getByteArrayExtra gives null when the extra is missing, and that null is passed on. The
		// listener must be set before any broadcast arrives, because it is called without a check.
		byte[] b = intent.getByteArrayExtra("result");
		listener.OnHostSettingListener(b);
	}

	public interface HostSettingListener {

		public void OnHostSettingListener(byte[] b);
	}

	public void setOnHostSettingListener(HostSettingListener listener) {
		this.listener = listener;
	}

}
