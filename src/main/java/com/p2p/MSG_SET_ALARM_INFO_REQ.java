/*
 * toBytes writes each argument at its fixed offset in a zeroed 272-byte array and returns it for
 * CamObj.setAlarmInfo to send. Single bytes are copied directly, and ints are written
 * little-endian through a ByteBuffer wrapping the same array. The four area-rectangle arrays go
 * into a 4 by 4 block of ints. Every byte no argument covers, such as offset 20, offsets 48 to 139
 * and the mail subject, stays zero.
 */
package com.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Alarm-settings request (SDK message 386). Its layout is the one MSG_GET_ALARM_INFO_RESP reads:
 * bMDEnable[4] at 0, nMDSensitivity[4] at 4, the little-endian ints bInputAlarm 8,
 * nInputAlarmMode 12, bIOLinkageWhenAlarm 16, nPresetbitWhenAlarm 24, bMailWhenAlarm 28,
 * bSnapshotToSDWhenAlarm 32, bRecordToSDWhenAlarm 36, bSnapshotToFTPWhenAlarm 40,
 * bRecordToFTPWhenAlarm 44, the byte nAudioAlarmSensitivity at 140, the mail subject char[64] at
 * 144 (left empty here) and four ints each of md_x at 208, md_y 224, md_w 240 and md_h 256.
 */
public class MSG_SET_ALARM_INFO_REQ {
	/**
	 * 272 = 256 + 16, the end of md_h's four ints.
	 */
	public final static int MY_LEN = 272;

	/**
	 * A null array leaves its bytes zero. Only the first four entries of an array are sent.
	 */
	public static byte[] toBytes(byte[] bMDEnable, byte[] nMDSensitivity, int bInputAlarm,
			int nInputAlarmMode, int bIOLinkageWhenAlarm, int nPresetbitWhenAlarm,
			int bMailWhenAlarm, int bSnapshotToSDWhenAlarm, int bRecordToSDWhenAlarm,
			int bSnapshotToFTPWhenAlarm, int bRecordToFTPWhenAlarm, byte nAudioAlarmSensitivity,
			int[] md_x, int[] md_y, int[] md_w, int[] md_h) {
		byte[] byts = new byte[MSG_SET_ALARM_INFO_REQ.MY_LEN];
		Arrays.fill(byts, (byte) 0);
		// Per-area bytes: a shorter array fills fewer areas, and a longer one is cut to four.
		if(bMDEnable != null) { System.arraycopy(bMDEnable, 0, byts, 0, Math.min(bMDEnable.length, 4)); }
		if(nMDSensitivity != null) { System.arraycopy(nMDSensitivity, 0, byts, 4, Math.min(nMDSensitivity.length, 4)); }
		// Wrapping shares the array, and absolute putInt calls leave the position alone, so no
		// offset depends on an earlier write.
		ByteBuffer bb = ByteBuffer.wrap(byts).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(8, bInputAlarm);
		bb.putInt(12, nInputAlarmMode);
		bb.putInt(16, bIOLinkageWhenAlarm);
		bb.putInt(24, nPresetbitWhenAlarm);
		bb.putInt(28, bMailWhenAlarm);
		bb.putInt(32, bSnapshotToSDWhenAlarm);
		bb.putInt(36, bRecordToSDWhenAlarm);
		bb.putInt(40, bSnapshotToFTPWhenAlarm);
		bb.putInt(44, bRecordToFTPWhenAlarm);
		// A single byte, written straight into the array.
		byts[140] = nAudioAlarmSensitivity;
		int[][] md = { md_x, md_y, md_w, md_h };
		for(int i = 0; i < md.length; i++) {
			for(int j = 0; md[i] != null && j < md[i].length && j < 4; j++) {
				// Row i starts at 208 + 16 * i: md_y[2] lands at 208 + 16 + 8 = 232.
				bb.putInt(208 + 16 * i + 4 * j, md[i][j]);
			}
		}
		return byts;
	}
}
