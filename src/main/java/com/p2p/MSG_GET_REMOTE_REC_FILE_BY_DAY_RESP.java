/*
 * Copies four of the header's ints from the raw reply and decodes each one as little-endian when
 * its getter is called; the first two header fields and the records are not read here.
 */
package com.p2p;

import com.utility.Convert;

/**
 * SDK message 425, one page of a day's recordings. The MY_LEN-byte header holds little-endian
 * ints: nYearMonDay 0, nRecType 4, nResult 8, nFileTotalNum 12, nBeginNoOfThisTime 16 and
 * nEndNoOfThisTime 20 (the inclusive range of file numbers in this page). REC_FILE_INFO records
 * follow it. An input shorter than MY_LEN leaves every field zero.
 */
public class MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP {
	/**
	 * Six 4-byte ints: 24 bytes.
	 */
	public final static int MY_LEN = 24;

	byte[] byt_nResult = new byte[4];
	byte[] byt_nFileTotalNum = new byte[4];
	byte[] byt_nBeginNoOfThisTime = new byte[4];
	byte[] byt_nEndNoOfThisTime = new byte[4];

	public MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP(byte[] data) {
		if(data.length >= MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP.MY_LEN) {
			System.arraycopy(data, 8, byt_nResult, 0, byt_nResult.length);
			System.arraycopy(data, 12, byt_nFileTotalNum, 0, byt_nFileTotalNum.length);
			System.arraycopy(data, 16, byt_nBeginNoOfThisTime, 0, byt_nBeginNoOfThisTime.length);
			// A page with begin 10 and end 19 holds ten files, numbers 10 to 19 inclusive.
			System.arraycopy(data, 20, byt_nEndNoOfThisTime, 0, byt_nEndNoOfThisTime.length);
		}
	}

	/**
	 * nResult as the camera sent it; also zero when the input was short.
	 */
	public int getnResult() {
		return Convert.byteArrayToInt_Little(byt_nResult);
	}

	public int getnFileTotalNum() {
		return Convert.byteArrayToInt_Little(byt_nFileTotalNum);
	}

	public int getnBeginNoOfThisTime() {
		return Convert.byteArrayToInt_Little(byt_nBeginNoOfThisTime);
	}

	public int getnEndNoOfThisTime() {
		return Convert.byteArrayToInt_Little(byt_nEndNoOfThisTime);
	}
}
