/*
 * Sends the phone's current Wi-Fi name and a typed password to a device through the SEAT_API
 * library, both by its smartlink calls and by sound played twice. onCreate reads the SSID from
 * WifiManager and strips its quotes. It also initialises the library and creates the handle in
 * handleAudioT, which the confirm button and onDestroy use. An eye icon toggles whether the
 * password is visible. The handler can start and stop a one-second TimerRefresh, whose callback
 * does nothing here.
 */
package com.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.smarteye.SEAT_API;

import java.util.List;

public class LinWifiActivity extends Activity  implements TimerRefresh.IUpdate{

	TextView wifi_name;
	EditText wifi_mm;
	ImageView eyes;
	TextView sure;
	WifiManager m_objWifiManager;
	
	/**
	 * Password visibility is tracked as the strings "NO" and "YES", and the password starts
	 * hidden.
	 */
	String isPwdShownStr ="NO";
	
	
	SEAT_API m_objAudioT = null;
	/**
	 * This is a one-element array so that SEAT_Create can fill in the handle it made.
	 */
	int[] handleAudioT = new int[1];
	
	TimerRefresh 	 m_objTimer = new TimerRefresh(this);
	public final static int WHAT_PLAY_END 		= 1;
	public final static int WHAT_START_TIMER 	= 2;
	public final static int WHAT_STOP_TIMER 	= 3;
	/**
	 * Only the timer start and stop codes are handled, and postMessage is how they are sent.
	 * WHAT_PLAY_END falls through the switch.
	 */
	Handler		MsgHandler	=	new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_START_TIMER:{
				
				m_objTimer.startTimer(1000);
			}break;
			case WHAT_STOP_TIMER:{
				
				m_objTimer.stopTimer();
			}break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lin_wifi);
		wifi_name = (TextView) findViewById(R.id.tv_current_wifi);
		wifi_mm = (EditText) findViewById(R.id.tv_wifi_pw);
		eyes = (ImageView) findViewById(R.id.iv_eye);
		sure = (TextView) findViewById(R.id.tv_next_connected);

		eyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPwdShownStr.equals("NO")) {
					eyes.setImageResource(R.drawable.eye_show);
					isPwdShownStr = "YES";
					// Showing the password only swaps the transformation. Hiding it also resets
					// the input type to a password field.
					wifi_mm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					eyes.setImageResource(R.drawable.eye_hide);
					wifi_mm.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					wifi_mm.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isPwdShownStr = "NO";
				}
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strCurWiFiSSID = wifi_name.getText().toString();
				String strCurWiFiPasswd = wifi_mm.getText().toString();
				// Nothing happens when the SSID field is empty, such as when no name was read at
				// start.
				if (strCurWiFiSSID.length() != 0) {
					// getBytes uses the platform default charset, so that encoding of the name and
					// password is what gets sent.
					byte[] bytsWifi = strCurWiFiSSID.getBytes();
					byte[] bytsPwd = strCurWiFiPasswd.getBytes();
					m_objAudioT.SEAT_SmartlinkStart(0);
					m_objAudioT.SEAT_SmartlinkSend(bytsWifi, bytsWifi.length, bytsPwd, bytsPwd.length,null,0);
					String strTips = "Configuring...";
					Toast.makeText(LinWifiActivity.this,strTips, Toast.LENGTH_LONG).show();
					
					// The sound plays twice, two seconds apart, posted to the main thread rather than
					// sleeping on it.
					for (int i = 0; i < 2; ++i) {
						// The delays are 0 and 2000 ms. Each run starts, writes and stops the
						// handle in one go.
						MsgHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								m_objAudioT.SEAT_Start(handleAudioT[0]);
								int nMode = 6;
								m_objAudioT.SEAT_WriteSSIDWiFi(handleAudioT[0], 0, bytsWifi, bytsWifi.length, bytsPwd, bytsPwd.length, nMode, null);
								m_objAudioT.SEAT_Stop(handleAudioT[0]);
							}
						}, i * 2000);
					}
				} 
			}
		});
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// getSSID normally wraps the name in double quotes, which are removed here both for
		// display and for sending.
		wifi_name.setText(trimDoubleQuote(wifiManager.getConnectionInfo().getSSID()));
		
		String strPackageName = getPackageName();
		SEAT_API.SEAT_Init2(strPackageName, Build.VERSION.SDK_INT);
		m_objAudioT = new SEAT_API();
		m_objAudioT.SEAT_Init(1, 2);
		int nRet = m_objAudioT.SEAT_Create(handleAudioT, 2, 1);
		System.out.println("SEAT_Create, strPackageName=" + strPackageName + ", nRet=" + nRet);
		// A negative return from SEAT_Create skips the callback setup.
		if (nRet >= 0){
			m_objAudioT.SEAT_SetCallback(handleAudioT[0], 100);
		}
	}
	public void postMessage(int nWhat) {
		
		Message	msg = MsgHandler.obtainMessage();
		msg.what 	= nWhat;
		MsgHandler.sendMessage(msg);
	}
	/**
	 * Looks up the SSID in the last scan results and maps its capabilities to a number. It returns
	 * 15 when there is no list or no match.
	 */
	public int getCipherType(Context context, String strCurWiFiSSID) {
		int nRet = 15;
	    List<ScanResult> list = m_objWifiManager.getScanResults();
	    if (list != null) {
	        for (ScanResult scResult : list) {
	            if (!TextUtils.isEmpty(scResult.SSID) && scResult.SSID.equals(strCurWiFiSSID)) {
	            	nRet = getSecurityType(scResult.capabilities);
	                break;
	            }
	        }
	    }
	    return nRet;
	}
	private int getSecurityType(String caps) {
		// WPA2 is tested before WPA because a WPA2 string also contains "WPA", and each TKIP
		// variant is tested before its plain PSK one. For example, [WPA2-PSK-CCMP] gives 9,
		// [WPA-PSK-TKIP] gives 6 and an open network gives 0.
		if(caps.contains("WPA2") && caps.contains("PSK") && caps.contains("TKIP")) {
			return 8;
		}else if(caps.contains("WPA2") && caps.contains("PSK") ){
			return 9;
		}else if(caps.contains("WPA") && caps.contains("PSK") && caps.contains("TKIP")) {
			return 6;
		}else if(caps.contains("WPA") && caps.contains("PSK")) {
			return 7;
		} else if (caps.contains("WEP")) {
			return 5;
		} else {
			return 0;
		}
	}
	private String trimDoubleQuote(String str) {
		// For example, "\"Home\"" becomes Home, and a name without surrounding quotes is returned
		// unchanged.
		if (str.startsWith("\"") && str.endsWith("\"")) {
			return str.substring(1, str.length() - 1);
		} 
		return str;
	}
	@Override
	protected void onDestroy() {
		// A sound still waiting to play goes with the screen, before its handle is destroyed.
		MsgHandler.removeCallbacksAndMessages(null);
		// Smartlink and the timer stop before the handle is destroyed and the library is
		// deinitialised, which reverses the setup in onCreate.
		m_objAudioT.SEAT_SmartlinkStop();
		m_objTimer.stopTimer();
		m_objAudioT.SEAT_Destroy(handleAudioT);
		m_objAudioT.SEAT_DeInit();
		super.onDestroy();
		super.onDestroy();
	}
	@Override
	public void onTimerUpdate() {
		
	}
}
