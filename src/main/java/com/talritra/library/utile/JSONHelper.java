/*
 * Converts between byte arrays, hex text and 8-character bit strings, and lays out device frames
 * at fixed byte offsets. getRequestByte and getHostSettingByte build MsgPack frames in one layout:
 * bytes 0xaa 0x55, then a length byte, a four-byte toMac at offset 3, a fromMac at 7, info at 11,
 * num at 12 and data from 13. A checksum byte closes each frame. getRequestByte_Air builds a
 * 20-byte frame from MsgPack_air, which parserByte_air reads back, and then wraps it as JSON
 * through CommandUtile_Json_xingyang. request_Json and prase_Json wrap and unwrap payloads in Gson
 * JsonObjects. All members are static and the fields are constants.
 */
package com.talritra.library.utile;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.util.LogUtils;
import com.aldatix.library.entity.MsgPack;
import com.aldatix.library.entity.MsgPack_air;

public class JSONHelper {

	private static String TAG = "JSONHelper";
	private static String xinyang = "xinyang";
	/**
	 * Uppercase digit table used by Bytes2HexString and Bytes2HexString_host; bytesToHexString
	 * produces lowercase instead.
	 */
	private final static byte[] hex = "0123456789ABCDEF".getBytes();

	/* 请求包String（json格式） */
	private static String manufacturer = "manufacturer";
	private static String command = "command";
	private static String direction = "direction";

	/* 回馈包String（json格式） */
	private static String CODE = "code";
	private static String DATA = "data";

	/**
	 * byte数组转小写十六进制字符串，空数组返回null
	 */
	protected static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xff keeps negative bytes in 0..255, so byte -1 becomes "ff" and not
			// "ffffffff".
			int v = src[i] & 0xff;
			String hv = Integer.toHexString(v);
			// Single-digit values get a leading zero, for example 0x0a gives "a" and then "0a".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * 热点模式的包(工厂测试)
	 */
	public static byte[] getHostSettingByte(MsgPack msg, int id) {
		// With toMac copied at offset 3 and fromMac at offset 7, each MAC hex string must decode
		// to four bytes.
		byte[] toMacBt = HexString2Bytes(msg.getToMac());
		byte[] fromMacBt = HexString2Bytes(msg.getFromMac());
		// Values up to 0xff become one byte, for example info 5 gives "5", which is padded to
		// "05", giving one byte.
		String info = Integer.toHexString(msg.getInfo());
		byte[] infoBt = HexString2Bytes(info);
		String numhigher = Integer.toHexString(msg.getNum());
		byte[] num = HexString2Bytes(numhigher);
		byte[] data = null;
		// For ids other than 1001, 1002 and 1003, data stays null, so the method returns null.
		if (id == 1001) {//设置热点名和密码
			data = getHostDataByte(msg.getMsgData());
		} else if (id == 1002 || id == 1003) {//设置时间
			data = getUpLoadData(msg.getMsgData());
		}

		// 由于校验位不算上，所以要-1
		byte[] bt = null;
		if (data != null) {
			// The frame holds 13 header bytes, then the data, then one checksum byte; with 4 data
			// bytes that is 18 bytes, the same size as getRequestByte.
			bt = new byte[15 + data.length - 1];
			bt[0] = (byte) 0xaa;
			bt[1] = (byte) 0x55;
			// The length byte counts everything after the two leading bytes, so an 18-byte frame
			// gets 16 (0x10), the constant getRequestByte writes.
			bt[2] = HexString2Bytes(Integer.toHexString(bt.length - 2))[0];
			System.arraycopy(toMacBt, 0, bt, 3, toMacBt.length);
			System.arraycopy(fromMacBt, 0, bt, 7, fromMacBt.length);
			System.arraycopy(infoBt, 0, bt, 11, infoBt.length);
			System.arraycopy(num, 0, bt, 12, num.length);
			System.arraycopy(data, 0, bt, 13, data.length);

			// 校验字节从长度位开始加 ff截断
			byte sun = 0;
			// The sum runs from the length byte up to, but not including, the last byte, and wraps
			// modulo 256 through the byte cast; for example 0xF0 plus 0x20 leaves 0x10.
			for (int i = 2; i < bt.length - 1; i++) {
				sun = (byte) ((bt[i] + sun) & 0xff);
			}
			bt[bt.length - 1] = sun;
		}
		String strBt = Bytes2HexString(bt);
		System.out.println("strBt:" + strBt);
		return bt;
	}

	/** 拼接热点包返回字符串 */
	public static String Bytes2HexString_host(byte[] b) {
		// Needs at least 15 bytes. The first 14 become 28 uppercase hex characters, and the rest,
		// except the final checksum byte, is decoded as platform-charset text after a comma.
		byte[] buff = new byte[14];
		System.arraycopy(b, 0, buff, 0, 14);

		byte[] buff1 = new byte[buff.length * 2];
		for (int i = 0; i < buff.length; i++) {
			buff1[i * 2] = hex[(buff[i] >> 4) & 0x0f];
			buff1[i * 2 + 1] = hex[buff[i] & 0x0f];
		}
		String str1 = new String(buff1);

		byte[] buff2 = new byte[b.length - 15];
		System.arraycopy(b, 14, buff2, 0, buff2.length);
		String str2 = new String(buff2);

		String result = str1 + "," + str2;
		return result;
	}

	/**
	 * 1.发送数据通过传入的MsgPack类来获取到byte[]数据。
	 */
	public static byte[] getRequestByte(MsgPack msg) {

		// A fixed 18-byte frame, so getDataByte's four data bytes fill indices 13 to 16 and the
		// checksum lands at 17.
		byte[] bt = new byte[18];

		bt[0] = (byte) 0xaa;
		bt[1] = (byte) 0x55;

		bt[2] = (byte) 0x10;

		byte[] toMacBt = HexString2Bytes(msg.getToMac());
		System.arraycopy(toMacBt, 0, bt, 3, toMacBt.length);

		byte[] fromMacBt = HexString2Bytes(msg.getFromMac());
		System.arraycopy(fromMacBt, 0, bt, 7, fromMacBt.length);

		String info = Integer.toHexString(msg.getInfo());
		byte[] infoBt = HexString2Bytes(info);
		// Only the last decoded byte of info is kept, so 0x1a2 becomes "01a2", giving [0x01,
		// 0xa2], and 0xa2 is written.
		System.arraycopy(infoBt, infoBt.length - 1, bt, 11, 1);

		String numhigher = Integer.toHexString(msg.getNum());
		byte[] num = HexString2Bytes(numhigher);
		System.arraycopy(num, 0, bt, 12, num.length);

		// getDataByte calls toString on msgData, so msgData must be non-null.
		byte[] data = getDataByte(msg.getMsgData());
		System.arraycopy(data, 0, bt, 13, data.length);
		// 校验字节从长度位开始加 ff截断
		byte sun = 0;
		for (int i = 2; i < bt.length - 1; i++) {
			sun = (byte) ((bt[i] + sun) & 0xff);
		}

		bt[17] = sun;

		String strBt = Bytes2HexString(bt);

		System.out.println("strBt:" + strBt);
		return bt;
	}

	public static byte[] getRequestByte_Air(MsgPack_air msg) {

		// Layout: 0xbb, type, flag byte, wind byte, time-type byte, two zero bytes, values in 7 to
		// 16, a zero byte at 17, the checksum at 18 and 0x44 at 19.
		byte[] bt = new byte[20];
		bt[0] = (byte) 0xbb;
		bt[1] = (byte) msg.getByte1_type();

		// Bit 7 is fixed at 0, the five flags (expected 0 or 1) take bits 6 to 2, and power
		// supplies two characters for bits 1 and 0; for example flags 1,0,0,1,0 with power "01"
		// give "01001001", which is 0x49.
		String[] str_byte2 = { "0",
				String.valueOf(msg.getByte2_bit6_humidifying()),// 加湿
				String.valueOf(msg.getByte2_bit5_cooling()),// 设定值制冷
				String.valueOf(msg.getByte2_bit4_Water_purification()),// 水净化
				String.valueOf(msg.getByte2_bit3_swing()),// 摆风标识
				String.valueOf(msg.getByte2_bit2_anion()),// 负离子
				msg.getByte2_bit1andbit0_power() };// power mode bit0 bit1

		StringBuffer sb_byte2 = new StringBuffer();
		for (int i = 0; i < str_byte2.length; i++) {
			sb_byte2.append(str_byte2[i]);
		}
		bt[2] = bit2byte(sb_byte2.toString());
		StringBuffer sb_byte3 = new StringBuffer();
		// Wind type (three characters) and speed (five characters) together must make eight bits
		// for bit2byte.
		sb_byte3.append(msg.getByte3_model_wind_type());// 高三位
		sb_byte3.append(msg.getByte3_model_wind_speed());// 低五位
		bt[3] = bit2byte(sb_byte3.toString());
		// 控制时间 4-7 默认
		StringBuffer sb_byte4 = new StringBuffer();
		// The high nibble is zero, so the time type must be four bit characters.
		sb_byte4.append("0000");
		sb_byte4.append(msg.getByte4_time_type());
		bt[4] = bit2byte(sb_byte4.toString());
		bt[5] = 0X00;
		bt[6] = 0X00;
		bt[7] = (byte) msg.getByte7_time_hour();// 定时较正小时

		bt[8] = (byte) msg.getByte8_time_minute();// 定时较正分钟

		bt[9] = (byte) msg.getByte9_strainer_low();// 低味滤网寿命

		bt[10] = (byte) msg.getByte10_strainer_hight();// 高味滤网寿命

		bt[11] = (byte) msg.getByte11_temperature();// 环境温度

		bt[12] = (byte) msg.getByte12_humidity();// 环境湿度

		bt[13] = (byte) msg.getByte13_trouble();// 三级故障

		bt[14] = (byte) msg.getByte14_true_temperature();// snTemp真实室内温度

		bt[15] = (byte) msg.getByte15_true_humidity();// snRank真实室内湿度

		bt[16] = (byte) msg.getByte16_water_height();// snLength里面装的是水位高度

		bt[17] = 0x00;// 目前还没用到先写死
		int sum = 0;
		// Sums signed bytes 1 to 17 into an int, leaving out the 0xbb lead byte.
		for (int i = 1; i < bt.length - 2; i++) {
			sum += bt[i];
		}
		
		System.out.println("字节加完" + sum);
		// 校验位：字节和取补码
		bt[18] = (byte) (~sum + 1);

		bt[19] = 0x44;
		// The raw frame is stored on msg before it is wrapped.
		msg.setSendData(bt);

		System.currentTimeMillis();
		CommandUtile_Json_xingyang cuj = new CommandUtile_Json_xingyang(xinyang);
		// The bytes returned are the JSON text from command_sendByte, carrying the frame as
		// lowercase hex, not the raw frame itself.
		String result = cuj.command_sendByte(msg.getMac(), bt);
		System.out.println("result:" + result);
		return result.getBytes();
	}

	public static String parserByte(byte[] bt) {

		byte[] mac_byte = new byte[4];
		// Reads the four bytes at offset 7, the fromMac position in getRequestByte's layout, as
		// uppercase hex; bt needs at least 11 bytes.
		System.arraycopy(bt, 7, mac_byte, 0, mac_byte.length);

		String mac = JSONHelper.Bytes2HexString(mac_byte);

		return mac;
	}

	public static MsgPack_air parserByte_air(byte[] bt) {

		MsgPack_air msg = new MsgPack_air();

		// 第二个字节的解析
		String str_byte_2 = byte2bits(bt[2]);
		// 第一个字节模式
		if (bt[1] == 1) {
			msg.setByte1_type(1);
		} else if (bt[1] == 2) {
			msg.setByte1_type(2);
		} else if (bt[1] == 3) {
			msg.setByte1_type(3);
		}
		// 加湿
		String str_humidifying = str_byte_2.substring(1, 2);
		msg.setByte2_bit6_humidifying(Integer.parseInt(str_humidifying));

		// 制冷
		String str_cooling = str_byte_2.substring(2, 3);
		msg.setByte2_bit5_cooling(Integer.parseInt(str_cooling));
		// 水净化
		String str_Water_purification = str_byte_2.substring(3, 4);
		msg.setByte2_bit4_Water_purification(Integer
				.parseInt(str_Water_purification));
		// 摆风标识
		String str_swing = str_byte_2.substring(4, 5);
		msg.setByte2_bit3_swing(Integer.parseInt(str_swing));
		// 负离子
		String str_anion = str_byte_2.substring(5, 6);
		msg.setByte2_bit2_anion(Integer.parseInt(str_anion));
		// power mode 开关
		String str_power = str_byte_2.substring(6, 8);
		msg.setByte2_bit1andbit0_power(str_power);

		// 模式
		String str_byte_3 = byte2bits(bt[3]);
		// 高三位
		String str_wind_type = str_byte_3.substring(0, 3);
		msg.setByte3_model_wind_type(str_wind_type);
		// 低五位
		String str_wind_speed = str_byte_3.substring(3, 8);
		msg.setByte3_model_wind_speed(str_wind_speed);
		// 控制时间 4-7 默认
		String str_byte_4 = byte2bits(bt[4]);
		// Only the low nibble of byte 4 is read back, matching the "0000" prefix the writer adds.
		String str_time_type = str_byte_4.substring(4, 8);
		msg.setByte4_time_type(str_time_type);
		// bt[5] bt[6] 忽略

		// 定时较正小时
		msg.setByte7_time_hour(bt[7]);
		// 定时较正分钟
		msg.setByte8_time_minute(bt[8]);

		// 低味滤网寿命
		msg.setByte9_strainer_low(bt[9]);
		// 高味滤网寿命
		msg.setByte10_strainer_hight(bt[10]);
		// 环境温度
		msg.setByte11_temperature(bt[11]);
		// 环境湿度
		msg.setByte12_humidity(bt[12]);
		// 报故
		msg.setByte13_trouble(bt[13]);
		// 真实室内温度
		msg.setByte14_true_temperature(bt[14]);
		// 真实室内湿度
		msg.setByte15_true_humidity(bt[15]);
		// 水位高度
		msg.setByte16_water_height(bt[16]);

		return msg;
	}

	/**
	 * 获取热点的数据域
	 */
	public static byte[] getHostDataByte(Object str) {
		// A null input gives four zero bytes.
		byte[] bt = new byte[4];
		if (str == null) {
			bt[0] = 0x00;
			bt[1] = 0x00;
			bt[2] = 0x00;
			bt[3] = 0x00;
		} else {
			// Expects "hex,ssid,pwd"; with fewer than three parts, indexing strs throws
			// ArrayIndexOutOfBoundsException.
			String[] strs = str.toString().split(",");
			byte[] frist = HexString2Bytes(strs[0]);
			byte[] ssid = strs[1].getBytes();
			byte[] pwd = strs[2].getBytes();
			// 数据域 0x 127.0.0.1,hotSoctName,hotSocePwd
			int length = frist.length + ssid.length + pwd.length + 1;
			byte[] bte = new byte[length];
			System.arraycopy(frist, 0, bte, 0, frist.length);
			System.arraycopy(ssid, 0, bte, frist.length, ssid.length);
			// 0x0d
			bte[frist.length + ssid.length] = 0x0d;
			System.arraycopy(pwd, 0, bte, frist.length + ssid.length + 1,
					pwd.length);
			bt = bte;

		}
		return bt;
	}

	/**
	 * 上传组播时间
	 */
	public static byte[] getUpLoadData(Object str) {
		byte[] bt = new byte[4];
		if (str == null) {
			bt[0] = 0x00;
			bt[1] = 0x00;
			bt[2] = 0x00;
			bt[3] = 0x00;
		} else {
			String[] strs = str.toString().split(",");
			byte[] frist = HexString2Bytes(strs[0]);
			byte[] bte;
			// A single part is left-aligned in four zero bytes, so "0102" gives [01,02,00,00];
			// more than four hex bytes throws.
			if (strs.length == 1) {
				bte = new byte[4];
				System.arraycopy(frist, 0, bte, 0, frist.length);
			} else {
				// The second part is appended as platform-charset text; any parts after it are
				// ignored.
				byte[] data = strs[1].getBytes();
				int length = frist.length + data.length;
				bte = new byte[length];
				System.arraycopy(frist, 0, bte, 0, frist.length);
				System.arraycopy(data, 0, bte, frist.length, data.length);
				
			}
			bt = bte;
		}
		return bt;
	}

	public static byte[] getDataByte(Object str) {
		byte[] bt = new byte[4];

		bt[0] = 0x00;
		bt[1] = 0x00;
		bt[2] = 0x00;
		bt[3] = 0x00;

		// msgData's first part supplies byte 0, and only the first byte of that part is used.
		String[] strs = str.toString().split(",");
		byte[] frist = HexString2Bytes(strs[0]);
		bt[0] = frist[0];

		if (strs.length != 1) {

			byte[] bte = new byte[3];
			int count = 0;
			for (int i = 1; i < strs.length; i++) {
				byte[] toMacBt = HexString2Bytes(strs[i]);
				System.arraycopy(toMacBt, 0, bte, count, toMacBt.length);
				count += toMacBt.length;
			}

			// The later parts are joined into at most three bytes and right-aligned, so "01,0a,0b"
			// gives count 2 and the result [01,00,0a,0b].
			System.arraycopy(bte, 0, bt, 4 - count, count);
		}
		return bt;
	}

	/**
	 * 十六进制字符串转byte数组
	 */
	public static byte[] HexString2Bytes(String hexstr) {
		byte[] b;
		// TextUtils.isEmpty is true for both null and "", and either gives null.
		if (TextUtils.isEmpty(hexstr)) {
			return null;
		}

		// Lengths 1 and 3 get a leading zero so that pairs line up, for example "abc" gives
		// [0x0a,0xbc]; other odd lengths lose their last character because length/2 rounds down.
		if (hexstr.length() == 1 || hexstr.length() == 3) {

			hexstr = "0" + hexstr;
		}

		// The prefix is removed after padding, so "0x5" becomes "00x5" and then "05".
		if (hexstr.indexOf("0x") != -1) {
			hexstr = hexstr.replace("0x", "");
		}

		b = new byte[hexstr.length() / 2];
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			char c0 = hexstr.charAt(j++);
			char c1 = hexstr.charAt(j++);
			b[i] = (byte) ((parse(c0) << 4) | parse(c1));
		}
		return b;
	}

	/**
	 * 拼接字符串
	 */
	public static String Bytes2HexString(byte[] b) {
		if (b == null || b.length == 0) {
			return "";
		}

		byte[] buff = new byte[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// Masking after the shift keeps negative bytes correct, so -1 gives "FF".
			buff[i * 2] = hex[(b[i] >> 4) & 0x0f];
			buff[i * 2 + 1] = hex[b[i] & 0x0f];
		}
		return new String(buff);
	}

	/**
	 * 单个十六进制字符转数值
	 */
	private static int parse(char c) {
		// Lowercase is tested first because its codes are higher than uppercase; there is no
		// validation, so 'g' gives 16 & 0x0f, which is 0.
		if (c >= 'a')
			return (c - 'a' + 10) & 0x0f;
		if (c >= 'A')
			return (c - 'A' + 10) & 0x0f;
		return (c - '0') & 0x0f;
	}

	/**
	 * 拼接控制指令字符串
	 */
	public static String getByte(MsgPack msg) {
		// Builds "++16", the MACs as given, info as two lowercase hex digits, "00", the key, then
		// msgData with %02x and "000000". %02x throws if msgData is not an integer type.
		StringBuffer sb = new StringBuffer("++");
		LogUtils.i("控制码为：" + msg.getKey());
		sb.append("16");
		sb.append(msg.getToMac());
		sb.append(msg.getFromMac());
		sb.append(String.format("%02x", msg.getInfo()));
		sb.append("00");
		sb.append(msg.getKey());
		sb.append(String.format("%02x", msg.getMsgData()));
		sb.append("00");
		sb.append("00");
		sb.append("00");
		String s = sb.toString();
		return s;
	}

	/**
	 * 获取数据域byte
	 */
	public static int getInfoData(int groupId) {
		// 这里group是byte类型的变量
		String str0 = Integer.toBinaryString(groupId);
		// Keeps the low byte and clears its top two bits; for example 197 gives "11000101", which
		// becomes "00000101", which is 5.
		byte bb = bit2byte(str0);
		String str1 = byte2bits(bb);
		String newstr = "00" + str1.substring(2, str1.length());
		byte bbs = bit2byte(newstr);
		int result = bbs;
		return result;

	}

	/**
	 * 获取数据域byte热点
	 */
	public static int getInfoData4Resave(int groupId) {
		// 这里group是byte类型的变量
		String str0 = Integer.toBinaryString(groupId);
		byte bb = bit2byte(str0);
		String str1 = byte2bits(bb);
		// Forces the top two bits to "10"; for example 5 gives "10000101", which as a byte is
		// -123.
		String newstr = "10" + str1.substring(2, str1.length());
		byte bbs = bit2byte(newstr);
		int result = bbs;
		return result;

	}

	public static String byte2bits(byte b) {
		int z = b;
		// Setting bit 8 keeps leading zeros: 5 becomes 261, which is "100000101", giving
		// "00000101". For negative b, sign extension makes the last eight characters the byte's
		// bits.
		z |= 256;
		String str = Integer.toBinaryString(z);
		int len = str.length();
		return str.substring(len - 8, len);
	}

	public static byte bit2byte(String bString) {
		byte result = 0;
		for (int i = bString.length() - 1, j = 0; i >= 0; i--, j++) {
			// Weights each digit by 2^j from the right. The compound assignment casts back to
			// byte, so "10000000" gives -128; a non-digit character throws NumberFormatException.
			result += (Byte.parseByte(bString.charAt(i) + "") * Math.pow(2, j));
		}
		return result;
	}

	/**
	 * 颜色json格式
	 */
	public static String getRGBJSON(String str) {
		String s = "";
		// 16进制转RGB 用逗号分开
		if (str.length() != 6) {
			return s;
		}
		String r = str.substring(0, 2);
		String g = str.substring(2, 4);
		String b = str.substring(4, 6);
		s = r + "," + g + "," + b;
		return s;
	}

	public static byte BitToByte(String byteStr) {
		int re, len;
		if (null == byteStr) {
			return 0;
		}
		len = byteStr.length();
		// Only 4 or 8 characters are accepted, and any other length gives 0; an 8-bit string
		// starting with 1 is shifted negative, so "11111111" gives 255 - 256 = -1.
		if (len != 4 && len != 8) {
			return 0;
		}
		if (len == 8) {// 8 bit处理
			if (byteStr.charAt(0) == '0') {// 正数
				re = Integer.parseInt(byteStr, 2);
			} else {// 负数
				re = Integer.parseInt(byteStr, 2) - 256;
			}
		} else {// 4 bit处理
			re = Integer.parseInt(byteStr, 2);
		}
		return (byte) re;
	}

	/* ==============JSON格式换结构================= */

	/**
	 * 把需要发送到服务器的指令整合成String(json格式)
	 */
	public static byte[] request_Json(String mac, byte[] bts) {

		// Uses uppercase hex, unlike CommandUtile_Json_xingyang, and an empty bts gives empty
		// data.
		String hexString = Bytes2HexString(bts);
		JsonObject in = new JsonObject();
		in.addProperty(manufacturer, xinyang);
		in.addProperty(command, "passthrough");
		in.addProperty(direction, "request");
		in.addProperty("mac", mac);
		in.addProperty("format", "string");
		in.addProperty("data", hexString);
		String string = in.toString();
		// getBytes uses the platform default charset.
		byte[] datas = string.getBytes();
		System.out.println("command:" + string);
		return datas;
	}

	/**
	 * 解析回传的String(json格式)的data
	 */
	public static byte[] prase_Json(String probeOut) {

		byte[] data = null;
		JsonObject in = new JsonObject();
		JsonParser jp = new JsonParser();
		in = jp.parse(probeOut).getAsJsonObject();
		// Malformed JSON or a non-object throws, and a missing "code" key makes get return null,
		// which then fails.
		int code = in.get(CODE).getAsInt();
		// A non-zero code returns null. On success the data string's characters are returned as
		// bytes and are not hex-decoded, so "0A" gives the bytes '0' and 'A'.
		if (code == 0) {// 正确

			data = in.get(DATA).getAsString().getBytes();
		}
		return data;
	}

}
