package com.p2p;

import java.util.Arrays;

public class MSG_SET_CUSTOM_PARAM_REQ {
	public final static int MY_LEN = 104;

	/**
	 * Builds the request: name at offset 8 (up to 32 bytes), value at offset 40 (up to 64 bytes).
	 * @param chParamName
	 * @param chParamValue
	 * @return
	 */
	public static byte[] toBytes(String chParamName, String chParamValue) {
		byte[] byts = new byte[MSG_SET_CUSTOM_PARAM_REQ.MY_LEN];
		Arrays.fill(byts, (byte) 0);
		// nLen is shared by both copies. Each branch sets it before its own copy, so the name
		// length never carries over into the value.
		int nLen;
		if(chParamName != null) {
			byte[] bytsTmp = chParamName.getBytes();
			if(bytsTmp.length > 32) { nLen = 32; }
			else { nLen = bytsTmp.length; }
			System.arraycopy(bytsTmp, 0, byts,8, nLen);
		}

		
		if(chParamValue != null) {
			byte[] bytsTmp = chParamValue.getBytes();
			// A 64-byte value fills offsets 40-103 to the buffer's end with no zero after it.
			// getBytes() uses the platform default charset.
			if(bytsTmp.length > 64) { nLen = 64; }
			else { nLen = bytsTmp.length; }
			System.arraycopy(bytsTmp, 0, byts,40, nLen);
		}
		return byts;
	}
}
