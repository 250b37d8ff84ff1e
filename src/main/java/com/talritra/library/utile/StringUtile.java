/*
 * Converts text to and from the hex digits of its UTF-16BE bytes. The two methods undo each other
 * when the hex has an even number of digits.
 */
package com.talritra.library.utile;

import java.nio.charset.StandardCharsets;

/**
 * Text as "Unicode big endian": the hex digits of its UTF-16BE bytes, four per character
 * (e.g. "A中" gives "00414E2D"), the form the host takes for SMS/MMS text.
 */
public class StringUtile {

	public static String string2uniBigEnd(String str) {
		StringBuilder sb = new StringBuilder();
		for (byte b : str.getBytes(StandardCharsets.UTF_16BE)) {
			// Masking gives the byte's value 0-255, so every byte prints as exactly two upper-case
			// digits.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static String uniBigEnd2String(String hex) {
		// Integer division drops an odd trailing digit.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_16BE);
	}
}
