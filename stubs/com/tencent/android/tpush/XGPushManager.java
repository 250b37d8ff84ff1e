/*
 * Stand-in for the push-notification SDK (not rebuilt): registering the device and setting or deleting its tag
 * only log what was asked; no push service is reached and no message ever arrives.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

	private static final String TAG = "XGPushManager";

	public static void registerPush(Context context) {
		Log.i(TAG, "registerPush");
	}

	public static void setTag(Context context, String tag) {
		Log.i(TAG, "setTag " + tag);
	}

	public static void deleteTag(Context context, String tag) {
		Log.i(TAG, "deleteTag " + tag);
	}
}
