/*
 * Copies only bRecordTime from the raw reply and decodes it when asked.
 */
package com.p2p;

import com.utility.Convert;

/**
 * SDK message 401, the SD-card recording settings, in the layout of the set request (message
 * 402, CamObj.setSDcardInfo): little-endian ints bRecordCoverInSDCard at 0, nRecordTimeLen at 4
 * and bRecordTime (plan recording on) at 8. An input shorter than MY_LEN leaves them zero.
 */
public class MSG_GET_SDCARD_REC_PARAM_RESP {
	/**
	 * Three 4-byte ints: 12 bytes.
	 */
	public final static int MY_LEN = 12;

	byte[] byt_bRecordTime = new byte[4];

	public MSG_GET_SDCARD_REC_PARAM_RESP(byte[] data) {
		if(data.length >= MSG_GET_SDCARD_REC_PARAM_RESP.MY_LEN) {
			System.arraycopy(data, 8, byt_bRecordTime, 0, byt_bRecordTime.length);
		}
	}

	public int getbRecordTime() {
		return Convert.byteArrayToInt_Little(byt_bRecordTime);
	}
}
