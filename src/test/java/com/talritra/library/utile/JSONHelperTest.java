/*
 * Checks, under Robolectric, that JSONHelper turns a MsgPack into exact request and host-setting
 * byte frames, that a MsgPack_air becomes a pass-through frame wrapped in a JSON request, and that
 * CommandUtile_Json_xingyang labels its device-find command with the Z constants. Each frame is
 * compared byte for byte, so any change to field order, the length byte or the checksum in the
 * builders fails these tests.
 */
package com.talritra.library.utile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.aldatix.library.entity.MsgPack;
import com.aldatix.library.entity.MsgPack_air;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The gateway library's frames: layout and checksums of the request, host-setting and air-device frames. */
@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {

	/**
	 * Builds a MsgPack addressed to Motion.HOSTMAC from a fixed source address; only info, num and
	 * the comma-separated data differ between the frame tests.
	 */
	static MsgPack pack(int info, int num, String data) {
		MsgPack mp = new MsgPack();
		mp.setToMac(Motion.HOSTMAC);
		mp.setFromMac("02DDEEFF");
		mp.setInfo(info);
		mp.setNum(num);
		mp.setMsgData(data);
		return mp;
	}

	@Test
	public void requestFrame() {
		// AA 55, length 10, ToMac, FromMac, Info (low byte: "resave" group 5 is 0x85), Num, command 45, the
		// parameter right-aligned in 3 bytes, then the sum of bytes 2..16.
		byte[] f = JSONHelper.getRequestByte(pack(JSONHelper.getInfoData4Resave(5), 200, "45,32"));
		assertArrayEquals(HexFormat.of().parseHex("aa551001ffffff02ddeeff85c8450000329e"), f);
	}

	@Test
	public void hostSettingFrame() {
		// Data = hex bytes, SSID, 0D, password; length byte = total - 2; sum of bytes 2.. before the last one.
		byte[] f = JSONHelper.getHostSettingByte(pack(0, 7, "d1,Home,pw12"), 1001);
		// The expected frame is 24 bytes long, so its length byte is 16 hex (22).
		assertArrayEquals(HexFormat.of().parseHex("aa551601ffffff02ddeeff0007d1486f6d650d7077313298"), f);
	}

	@Test
	public void airFrameIsSentAsPassThrough() {
		MsgPack_air m = new MsgPack_air();
		m.setMac("accf23000001");
		m.setByte1_type(2);
		m.setByte2_bit6_humidifying(1);
		m.setByte2_bit4_Water_purification(1);
		m.setByte2_bit2_anion(1);
		m.setByte2_bit1andbit0_power("01");
		m.setByte3_model_wind_type("010");
		m.setByte3_model_wind_speed("00011");
		m.setByte4_time_type("0010");
		m.setByte7_time_hour(7);
		m.setByte8_time_minute(30);
		m.setByte9_strainer_low(200);
		m.setByte10_strainer_hight(90);
		m.setByte11_temperature(26);
		m.setByte12_humidity(60);
		m.setByte14_true_temperature(25);
		m.setByte15_true_humidity(55);
		m.setByte16_water_height(3);
		// Besides returning UTF-8 JSON text, the call leaves the raw frame in m, and getSendData
		// reads it back below.
		JsonObject j = JsonParser.parseString(new String(JSONHelper.getRequestByte_Air(m), StandardCharsets.UTF_8))
				.getAsJsonObject();

		// BB, type, flags 0 1 0 1 0 1 01, wind 010 00011, timer type, 00 00, bytes 7..17, then 74 (bytes 1..18 add up
		// to 0 mod 256) and 44.
		String frame = "bb025543020000071ec85a1a3c0019370300" + "74" + "44";
		assertArrayEquals(HexFormat.of().parseHex(frame), m.getSendData());
		assertEquals("passthrough", j.get("command").getAsString());
		assertEquals("request", j.get("direction").getAsString());
		assertEquals("accf23000001", j.get("mac").getAsString());
		assertEquals("string", j.get("format").getAsString());
		// The JSON data field carries the same frame as lowercase hex text, so both assertions
		// compare against one string.
		assertEquals(frame, j.get("data").getAsString());
	}

	@Test
	public void deviceFindCommandIsNamedAsTheProtocolNamesIt() {
		// The JSON is parsed back so its fields are compared with the Z constants rather than with
		// literal strings.
		JsonObject j = JsonParser.parseString(new CommandUtile_Json_xingyang(Z.manufacturer.XINYANG).command_findDevice())
				.getAsJsonObject();
		assertEquals(Z.command.DEVICEFIND, j.get("command").getAsString());
		assertEquals(Z.direction.REQUEST, j.get("direction").getAsString());
	}
}
