/*
 * Builds UniversalCommand objects for a set of command names ("passthrough", "control", "add",
 * "devicefind", "exit4test", "delete", "heartbeat") and parses JSON replies into UniversalResult
 * with Gson. Every command is built with the pj string given to the constructor as its first
 * argument and "request" as its third. Each builder stores the new command in the shared xyc field
 * and then returns that same reference, so xyc always holds the most recently built command.
 * getSmallDataArray wraps a single SmallData into the array form that the passthrough and control
 * builders take.
 */
package com.talritra.library.utile;

import com.google.gson.Gson;
import com.aldatix.library.entity.SmallData;
import com.aldatix.library.entity.UniversalCommand;
import com.aldatix.library.entity.UniversalResult;

import java.util.ArrayList;
import java.util.List;

public class CommandUtile_Json {
	/**
	 * Fixed once in the constructor and passed as the first constructor argument of every command
	 * this instance builds.
	 */
	private String pj;
	private Gson gson;
	/**
	 * Overwritten by every builder call; callers get the same object that stays stored here until
	 * the next build.
	 */
	private UniversalCommand xyc;

	public CommandUtile_Json(String pj) {
		this.pj = pj;
		gson = new Gson();

	}

	/** 解析json */
	public UniversalResult result_send(String result) {
		// Gson maps JSON keys onto UniversalResult fields by name; malformed JSON makes fromJson
		// throw JsonSyntaxException.
		UniversalResult mUniversalResult = gson.fromJson(result,
				UniversalResult.class);
		return mUniversalResult;
	}

	/** 透传 */
	public UniversalCommand command_sendByte(String mac, SmallData[] sd) {
		// Passthrough fixes the format to "string" and the final argument to 1.
		xyc = new UniversalCommand(pj, "passthrough", "request", mac, "string",
				sd, null, null, 1);
		return xyc;
	}

	/** 控制指令 */
	public UniversalCommand command_sendByte(String mac, String format,
			SmallData[] sd, int key) {
		// Unlike passthrough, the caller picks both the format and the final argument (key).
		xyc = new UniversalCommand(pj, "control", "request", mac, format, sd,
				null, null, key);
		return xyc;
	}

	/** 新建主机replace */
	public UniversalCommand command_sendByte(String mac, String name, int key) {
		// Same "add" command as command_addDevice, except that the caller's key is forwarded as
		// the final argument.
		xyc = new UniversalCommand(pj, "add", "request", mac, null, null, name,
				null, key);
		return xyc;
	}

	/** 局域网查找穿件指令 */
	public UniversalCommand command_findDevice() {
		xyc = new UniversalCommand(pj, "devicefind", "request", null, null,
				null, null, null, 1);
		return xyc;
	}

	/** 退出工厂测试使用 */
	public UniversalCommand command_Test4Exit(String mac) {
		xyc = new UniversalCommand(pj, "exit4test", "request", mac, null, null,
				null, null, 1);
		return xyc;
	}

	/** 添加设备指令 */
	public UniversalCommand command_addDevice(String mac, String name, int key) {
		xyc = new UniversalCommand(pj, "add", "request", mac, null, null, name,
				null, 1);
		return xyc;
	}

	/** 删除主机指令 */
	public UniversalCommand command_deleteDevice(String mac, String name, int key) {
		xyc = new UniversalCommand(pj, "delete", "request", mac, null, null, name,
				null, 1);
		return xyc;
	}

	/** 心跳包 */
	public UniversalCommand command_heartBag(String[] macs, int key) {
		// The macs array goes in the slot after name, and the single-mac slot stays null.
		xyc = new UniversalCommand(pj, "heartbeat", "request", null, null,
				null, null, macs, 1);
		return xyc;
	}

	/**
	 * The list round trip yields a one-element array, so a null sd gives an array holding one
	 * null.
	 */
	public SmallData[] getSmallDataArray(SmallData sd) {
		List<SmallData> list_SmallData = new ArrayList<SmallData>();
		list_SmallData.add(sd);
		SmallData[] sds = new SmallData[list_SmallData.size()];
		list_SmallData.toArray(sds);
		return sds;
	}
}
