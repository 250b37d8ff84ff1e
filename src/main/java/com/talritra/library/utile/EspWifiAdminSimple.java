/*
 * Reads the SSID and BSSID of the current Wi-Fi connection through the application context's
 * WifiManager. Connection info is fetched afresh on each call. The SSID is returned without the
 * double quotes Android puts around it.
 */
package com.talritra.library.utile;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the Wi-Fi the phone is connected to.
 */
public class EspWifiAdminSimple {
	private Context context;

	public EspWifiAdminSimple(Context context) {
		this.context = context;
	}

	/** 当前连接的SSID（去掉两边的引号） */
	public String getWifiConnectedSsid() {
		String ssid = getConnectionInfo().getSSID();
		// length > 1 keeps a lone quote, which both starts and ends with a quote, away from
		// substring(1, 0), which would throw.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"")
				&& ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String getWifiConnectedBssid() {
		return getConnectionInfo().getBSSID();
	}

	private WifiInfo getConnectionInfo() {
		WifiManager manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return manager.getConnectionInfo();
	}
}
