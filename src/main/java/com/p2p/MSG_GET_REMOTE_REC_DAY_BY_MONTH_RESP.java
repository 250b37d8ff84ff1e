/*
 * Copies the two fields out of the raw reply and decodes them on each getter call.
 */
package com.p2p;

import com.utility.Convert;

/**
 * SDK message 423, the days of a month that have recordings: nYearMon (yyyymm, little-endian
 * int at 0) and chDay char[128] at 4, the two-digit days separated by commas ("03,17"). An input
 * shorter than MY_LEN leaves them zero and empty.
 */
public class MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP {
	/**
	 * 132 = 4-byte nYearMon + 128-byte chDay.
	 */
	public final static int MY_LEN = 132;

	byte[] byt_nYearMon = new byte[4];
	byte[] byt_chDay = new byte[128];

	public MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(byte[] data) {
		if(data.length >= MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP.MY_LEN) {
			System.arraycopy(data, 0, byt_nYearMon, 0, byt_nYearMon.length);
			System.arraycopy(data, 4, byt_chDay, 0, byt_chDay.length);
		}
	}

	public int getnYearMon() {
		return Convert.byteArrayToInt_Little(byt_nYearMon);
	}

	public String getnChDay() {
		return Convert.bytesToString(byt_chDay);
	}
}
