package com.p2p;

import com.utility.Convert;

/**
 * SDK message 429, the reply to stop playback: nResult (0 success, little-endian int at 0) and
 * chFilePath char[64] at 4. An input shorter than MY_LEN leaves the result zero.
 */
public class MSG_STOP_PLAY_REC_FILE_RESP {
	public final static int MY_LEN = 68;

	byte[] byt_nResult = new byte[4];

	public MSG_STOP_PLAY_REC_FILE_RESP(byte[] data) {
		if(data.length >= MSG_STOP_PLAY_REC_FILE_RESP.MY_LEN) {
			System.arraycopy(data, 0, byt_nResult, 0, byt_nResult.length);
		}
	}

	public int getnResult() {
		return Convert.byteArrayToInt_Little(byt_nResult);
	}
}
