package com.smart.model;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * TCP framing between WorkService and the server. A frame is an 8-byte header, ASCII "@QIN" and
 * the body length in bytes as a 4-byte big-endian int, followed by the UTF-8 JSON body.
 */
public class DataUtils {
	private static final byte[] TAG = "@QIN".getBytes(StandardCharsets.US_ASCII);

	/** 组包：包头 + 内容，一次写出 */
	public static byte[] getSendMsg(String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ByteBuffer buf = ByteBuffer.allocate(8 + body.length);
		buf.put(TAG).putInt(body.length).put(body);
		return buf.array();
	}

	/** 解析包头，返回内容的字节数；包头不对返回0 */
	public static int disposeTop(byte[] top) {
		for (int i = 0; i < TAG.length; i++) {
			if (top[i] != TAG[i]) {
				return 0;
			}
		}
		return ByteBuffer.wrap(top, 4, 4).getInt();
	}
}
