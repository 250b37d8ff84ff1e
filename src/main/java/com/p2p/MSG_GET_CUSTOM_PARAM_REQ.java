/*
 * Builds a 40-byte zero-filled request that carries the parameter name at offset 8, cut to 32
 * bytes; a null name leaves every byte zero.
 */
package com.p2p;

import java.util.Arrays;

public class MSG_GET_CUSTOM_PARAM_REQ {
	public final static int MY_LEN = 40;

	public static byte[] toBytes(String chParamName) {
		byte[] byts = new byte[MSG_GET_CUSTOM_PARAM_REQ.MY_LEN];
		Arrays.fill(byts, (byte) 0);
		if(chParamName != null) {
			// getBytes uses the platform default charset, so the encoded byte count decides the
			// cut.
			byte[] bytsTmp = chParamName.getBytes();
			int nLen;
			if(bytsTmp.length > 32) { nLen = 32; }
			else { nLen = bytsTmp.length; }
			System.arraycopy(bytsTmp, 0, byts,8, nLen);
		}
	
		return byts;
	}	
}
