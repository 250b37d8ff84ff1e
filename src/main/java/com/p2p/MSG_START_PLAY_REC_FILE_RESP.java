package com.p2p;

import com.utility.Convert;

/**
 * SDK message 427, the reply to start playback: little-endian ints nResult (0 success) at 0,
 * nTimeLen_sec at 4 and nAudioParam at 8, and chFilePath char[64] at 12. An input shorter than
 * MY_LEN leaves every field zero.
 */
public class MSG_START_PLAY_REC_FILE_RESP {
	public final static int MY_LEN = 76;

	byte[] byt_nResult = new byte[4];
	byte[] byt_nTimeLen_sec = new byte[4];
	byte[] byt_nAudioParam = new byte[4];
	byte[] byt_chFilePath = new byte[64];

	public MSG_START_PLAY_REC_FILE_RESP(byte[] data) {
		if(data.length >= MSG_START_PLAY_REC_FILE_RESP.MY_LEN) {
			System.arraycopy(data, 0, byt_nResult, 0, byt_nResult.length);
			System.arraycopy(data, 4, byt_nTimeLen_sec, 0, byt_nTimeLen_sec.length);
			System.arraycopy(data, 8, byt_nAudioParam, 0, byt_nAudioParam.length);
			System.arraycopy(data, 12, byt_chFilePath, 0, byt_chFilePath.length);
		}
	}

	public int getnResult() {
		return Convert.byteArrayToInt_Little(byt_nResult);
	}

	public int getnTimeLen_sec() {
		return Convert.byteArrayToInt_Little(byt_nTimeLen_sec);
	}

	public int getnAudioParam() {
		return Convert.byteArrayToInt_Little(byt_nAudioParam);
	}

	public String getchFilePath() {
		return Convert.bytesToString(byt_chFilePath);
	}
}
