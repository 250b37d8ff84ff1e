/*
 * Splits a raw reply into a count and per-network records, each parsed by SEP2P_RESULT_WIFI_INFO
 * from its own offset.
 */
package com.p2p;

import com.utility.Convert;

/**
 * SDK message 309, the networks the camera sees: the count nResultCount (little-endian int at 0)
 * and then that many SEP2P_RESULT_WIFI_INFO records from offset MY_LEN. The count is cut to the
 * records that fit in the buffer; a buffer shorter than MY_LEN gives none.
 */
public class MSG_GET_WIFI_LIST_RESP {
	public final static int MY_LEN = 4;

	/**
	 * Empty rather than null, so getWifi always returns an array.
	 */
	SEP2P_RESULT_WIFI_INFO[] wifi = new SEP2P_RESULT_WIFI_INFO[0];

	public MSG_GET_WIFI_LIST_RESP(byte[] data) {
		if(data.length >= MSG_GET_WIFI_LIST_RESP.MY_LEN) {
			byte[] bytTmp = new byte[4];
			System.arraycopy(data, 0, bytTmp, 0, bytTmp.length);
			// A claimed count of 10 in a buffer holding 4 bytes plus three records gives min(10,
			// 3) = 3, so no record reads past the end.
			int nCount = Math.min(Convert.byteArrayToInt_Little(bytTmp),
					(data.length - MY_LEN) / SEP2P_RESULT_WIFI_INFO.MY_LEN);
			// A negative count gives an empty array instead of an exception.
			wifi = new SEP2P_RESULT_WIFI_INFO[Math.max(nCount, 0)];
			for(int i = 0; i < wifi.length; i++) {
				wifi[i] = new SEP2P_RESULT_WIFI_INFO(data, MY_LEN + i * SEP2P_RESULT_WIFI_INFO.MY_LEN);
			}
		}
	}

	public SEP2P_RESULT_WIFI_INFO[] getWifi() {
		return wifi;
	}
}
