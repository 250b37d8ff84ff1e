package com.p2p;

import com.utility.Convert;

/**
 * One network the camera sees, a MY_LEN-byte record of MSG_GET_WIFI_LIST_RESP: chSSID char[64]
 * at 0, nMode at 64 and nAuthType at 68 (little-endian ints). A record that does not fit in the
 * buffer leaves every field zero.
 */
public class SEP2P_RESULT_WIFI_INFO {
	public final static int MY_LEN = 72;

	byte[] byt_chSSID = new byte[64];
	byte[] byt_nMode = new byte[4];
	byte[] byt_nAuthType = new byte[4];

	public SEP2P_RESULT_WIFI_INFO(byte[] data, int nOffset) {
		if(data.length >= nOffset + SEP2P_RESULT_WIFI_INFO.MY_LEN) {
			System.arraycopy(data, nOffset, byt_chSSID, 0, byt_chSSID.length);
			System.arraycopy(data, nOffset + 64, byt_nMode, 0, byt_nMode.length);
			System.arraycopy(data, nOffset + 68, byt_nAuthType, 0, byt_nAuthType.length);
		}
	}

	public String getSSID() {
		return Convert.bytesToString(byt_chSSID);
	}

	public int getMode() {
		return Convert.byteArrayToInt_Little(byt_nMode);
	}

	public int getAuthType() {
		return Convert.byteArrayToInt_Little(byt_nAuthType);
	}
}
