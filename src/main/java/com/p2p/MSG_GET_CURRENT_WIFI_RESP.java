/*
 * Copies the SSID out of a raw reply and decodes it on request.
 */
package com.p2p;

import com.utility.Convert;

/**
 * SDK message 305, the camera's current Wi-Fi setting. It has the layout of the set-Wi-Fi request
 * (message 306, CamObj.setCurrentWifi), little-endian ints and char[64] fields: bEnable 0,
 * chSSID 4, nChannel 68, nAuthType 72, nMode 76, nWEPEncrypt 80, nWEPKeyFormat 84, chWEPKey1-4 at
 * 88, 152, 216 and 280, nWEPKey1Bits-4Bits at 344-356, chWPAPsk 360. Only the SSID is read; an
 * empty SSID means no network, and so does an input shorter than MY_LEN.
 */
public class MSG_GET_CURRENT_WIFI_RESP {
	/**
	 * 424 bytes is where chWPAPsk ends: 360 + 64.
	 */
	public final static int MY_LEN = 424;

	/**
	 * All zero until the constructor copies bytes 4 to 67 into it, hence the empty SSID on short
	 * input.
	 */
	byte[] byt_chSSID = new byte[64];

	public MSG_GET_CURRENT_WIFI_RESP(byte[] data) {
		if(data.length >= MSG_GET_CURRENT_WIFI_RESP.MY_LEN) {
			System.arraycopy(data, 4, byt_chSSID, 0, byt_chSSID.length);
		}
	}

	public String getChSSID() {
		return Convert.bytesToString(byt_chSSID);
	}
}
