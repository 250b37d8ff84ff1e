/*
 * Stand-in for the app-update SDK (not rebuilt): the check finds no newer version, so no popup is shown.
 */
package com.bdsdk.update;

import android.app.Activity;
import android.util.Log;

public class BaiDuAutoUpdatePopupwindow {

	private static final String TAG = "BaiDuAutoUpdate";

	public BaiDuAutoUpdatePopupwindow(Activity activity) {
	}

	public void startCheck() {
		Log.i(TAG, "no newer version");
	}
}
