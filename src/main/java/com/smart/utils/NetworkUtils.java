/*
 * Wraps the Android connectivity and Wi-Fi services for the app. getInstance builds a single
 * shared NetworkUtils from the first context it receives, and caches the connectivity and Wi-Fi
 * managers there. The instance methods for scan results, SSIDs, connection checks, network type
 * and gateway all use those cached managers. The static helpers look up their own managers from
 * the context they are given. getPhoneMac(Context) reads the wlan0 hardware address, or a
 * time-based fallback, saves it to preferences once, and keeps it in a static field that
 * getPhoneMac() returns.
 */
package com.smart.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talritra.library.utile.SharedPrefernceUtile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class NetworkUtils {

	private NetworkUtils(Context c) {

		if (c != null) {
			this.context = c;
		}
		manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Both lists start empty, so getNetworkList can clear them on its very first call without
		// a null check.
		list = new ArrayList<ScanResult>();
		networkList = new ArrayList<String>();
	}

	public ArrayList<ScanResult> getList() {

		// Replaces the list field with the latest scan results each time, cast from the List the
		// platform returns.
		list = (ArrayList<ScanResult>) wifiManager.getScanResults();
		return list;
	}

	/**
	 * Each call refills the same networkList with the SSIDs of the last scan.
	 */
	public ArrayList<String> getNetworkList() {

		// Clearing first keeps SSIDs from earlier calls from piling up in the shared list.
		networkList.clear();
		list.clear();
		list = getList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ScanResult sr = list.get(i);
				// Each ScanResult adds one SSID with no de-duplication, so a network seen through
				// several access points appears several times, in scan order.
				networkList.add(sr.SSID);
			}
		}
		return networkList;
	}

	public static NetworkUtils getInstance(Context context) {

		// Only the first call's context is used; the context passed to any later call is ignored.
		if (networkUtil == null) {

			networkUtil = new NetworkUtils(context);
		}
		return networkUtil;

	}

	@SuppressWarnings("deprecation")
	public boolean isNetworkAvailable() {
		if (manager != null) {
			NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
			if (networkInfo != null)	{
				// Returns true if any known network is connected, not only the active one.
				for (NetworkInfo info : networkInfo)
					if (info.isConnected())
						return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public String getType() {
		String type = null;
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			// Only mobile and Wi-Fi are mapped; any other type, or no active network, leaves type
			// null.
			switch (info.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					type = "mobile";
					break;
				case ConnectivityManager.TYPE_WIFI:
					type = "wifi";
					break;

	    }
		}
		return type;
	}
	
	public String getGateWay() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		return Formatter.formatIpAddress(dhcpInfo.gateway) ;
	} 
	
	public static String getMac(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);  
		WifiInfo info = wifiManager.getConnectionInfo();  
		// Strips the separators, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		return info.getMacAddress().replace(":", "");
	}
	    
	WifiManager wifiManager;
	Context context;
	ArrayList<ScanResult> list;
	ArrayList<String> networkList;
	private static NetworkUtils networkUtil = null;
	ConnectivityManager manager;

	public static NetworkInfo getActiveNetwork(Context context) {
		NetworkInfo info = null;
		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				// The result is null when the context is null, the service is missing, or no
				// network is active.
				info = mConnMgr.getActiveNetworkInfo();
			}
		}
		return info;
	}	
	
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// Reports isAvailable of the active network; with no context or no active network
				// the answer is false.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * Holds "" until getPhoneMac(Context) has run; getPhoneMac() just returns it.
	 */
	static String mac_address = "";
	public static String getPhoneMac() {
		return mac_address;
	}
	public static void getPhoneMac(Context con) {
		String str = "", macSerial = null;  
        try {  
            // Runs cat on the sysfs file and keeps only the first line it reads, trimmed.
            Process pp = Runtime.getRuntime().exec(  
                    "cat /sys/class/net/wlan0/address ");  
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
            LineNumberReader input = new LineNumberReader(ir);  
  
            while (str != null) {  
                str = input.readLine();  
                if (str != null) {  
                    macSerial = str.trim();
                    break;  
                }  
            }  
        } catch (IOException ex) {
            ex.printStackTrace();  
        }
        String str1 = macSerial;
        if(str1 == null){
        	// Fallback when nothing was read: the current millisecond count as decimal with its
        	// first digit dropped, so a 13-digit value leaves its last 12 digits.
        	String time = System.currentTimeMillis()+"";
        	str1 =  time.substring(1, time.length());
        }else{
        	str1 = str1.replace(":", "");
        }
        SharedPrefernceUtile spu = SharedPrefernceUtile.install(con, "mac_address");
        String mac = spu.getStringValue("mac");
        // The first value saved wins, and later calls reuse it even when a fresh read differs, so
        // the identifier stays the same across runs.
        if (TextUtils.isEmpty(mac) ) {
			  spu.saveStringValue("mac",str1);
			  mac_address = str1;
		} else {
			mac_address = mac;
		}
        System.out.println("mac_address:"+mac_address);
	}

	public static String getWifiMac(Context con) {
		String macAddress = null, ip = null;
		WifiManager wifiMgr = (WifiManager) con
				.getSystemService(Context.WIFI_SERVICE);
		// A null manager or null connection info gives a null result rather than an exception.
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			macAddress = info.getMacAddress();
		}
		String str = "mac:" + macAddress + ",ip:" + ip;
		System.out.println(str);
		return macAddress;
	}
}
