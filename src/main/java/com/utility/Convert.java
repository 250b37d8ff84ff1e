/*
 * Reads fields out of raw byte arrays: little-endian integers of up to four bytes, and
 * NUL-terminated text.
 */
package com.utility;

/**
 * Byte helpers for the fixed-layout messages of the camera SDK.
 */
public class Convert {

	/**
	 * Little-endian int of the first (up to) four bytes: 01 00 00 00 gives 1. A shorter array
	 * gives the value of the bytes it has, so a 1-byte field reads as 0-255.
	 */
	public static int byteArrayToInt_Little(byte[] b) {
		int n = 0;
		for (int i = 0; i < b.length && i < 4; i++) {
			// The mask stops a byte such as 0xFF from being sign-extended over the higher bits.
			// The fourth byte lands in the sign bit, so FF FF FF FF gives -1.
			n |= (b[i] & 0xff) << (8 * i);
		}
		return n;
	}

	/**
	 * A C string: the bytes up to the first 0, or the whole array when it has none.
	 */
	public static String bytesToString(byte[] b) {
		int nLen = 0;
		while (nLen < b.length && b[nLen] != 0) {
			nLen++;
		}
		// Decodes with the platform's default charset.
		return new String(b, 0, nLen);
	}
}
