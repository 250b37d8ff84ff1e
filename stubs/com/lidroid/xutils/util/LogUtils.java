// Replacement for the xUtils 2 library: LogUtils, static logging over android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	/**
	 * The tag is always xUtils here; xUtils's LogUtils builds it from the calling class, method
	 * and line.
	 */
	private static final String TAG = "xUtils";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
