/*
 * Static network helpers: converting a packed IPv4 int to dotted text, deriving a tagged
 * identifier from the phone's Wi-Fi MAC and checking for any connected network. An instance method
 * also toggles the Wi-Fi hotspot through reflection.
 */
package com.talritra.library.utile;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ServiceUtile  {
	
	public   static  String intToIp(int i){    
	      return (i & 0xFF)+ "." + ((i >> 8 ) & 0xFF ) + "."   + ((i >> 16 ) & 0xFF)      + "."   + (i >> 24 & 0xFF) ;  
	 }  
	/**
	 * 获取手机连接WIFI的MAC地址
	 * @param context
	 * @return
	 */
	public static String getFromMac(Context context) {
		String MacType = "02";/* 连接的WIFI的设备(手机等)为02开头MAC*/
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getConnectionInfo().getSSID();
		// Colons are removed. When more than 4 characters remain, the first 6 hex digits are
		// replaced by "02" and the result is lowercased, so "AA:BB:CC:DD:EE:FF" becomes
		// "02ddeeff".
		String fromMac = wifiManager.getConnectionInfo().getMacAddress()
				.replace(":", "");
		if((!TextUtils.isEmpty(fromMac))&&fromMac.length()>4){
			fromMac = MacType
					+ fromMac.substring(6,
							fromMac.length());/* 截取第6位之后的部分*/
			fromMac=fromMac.toLowerCase();
			System.out.println("fromMac:"+fromMac);
		}
		return fromMac;
	}
	
	 /**
     * 判断手机是否连上网络
     */
	
	public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {

            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                // Returns true at the first network whose state is CONNECTED, logging the state
                // and type of each one checked. It returns false when the service or list is
                // missing or none is connected.
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }

        return false;
    }
    /**
     * The hotspot takes the name and key its caller gives; none is built into the app.
     */
    public boolean setWifiApEnabled(boolean enabled,Context context,String ssid,String key){
    	WifiManager wifiManager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (enabled) { // disable WiFi before enabling the AP
            wifiManager.setWifiEnabled(false);  
        }  
        boolean result=false;
        try {  
            WifiConfiguration configuration = new WifiConfiguration(); 
            configuration.SSID=ssid;
            configuration.preSharedKey=key;
            // The hotspot call is looked up by name at runtime; any exception, including a missing
            // method, leaves the result false.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",  
                        WifiConfiguration.class, boolean.class);  
                result= (Boolean) method.invoke(wifiManager, configuration, enabled);  
            } catch (Exception e) {  
                 
            }  
        return result;  
    }
   
}
