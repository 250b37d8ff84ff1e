/*
 * Builds device commands as XinYangCommand objects and returns them already serialized to JSON
 * text by Gson. It also parses replies into XinyangResult. Every command carries the pj string
 * from the constructor and "request". Byte payloads are first turned into lowercase hex by
 * JSONHelper.bytesToHexString. JSONHelper.getRequestByte_Air relies on the byte-array
 * command_sendByte to wrap its finished frame.
 */
package com.talritra.library.utile;

import com.google.gson.Gson;
import com.aldatix.library.entity.XinYangCommand;
import com.aldatix.library.entity.XinyangResult;

public class CommandUtile_Json_xingyang {
	private String pj;
	private Gson gson;
	/**
	 * Replaced by each builder before it is serialized; its value after a call is the last command
	 * built.
	 */
	private XinYangCommand xyc;

	public CommandUtile_Json_xingyang(String pj) {
		this.pj = pj;
		gson = new Gson();

	}

	
	/**解析json*/
	public XinyangResult result_send(String result) {
		// Malformed JSON makes Gson throw JsonSyntaxException instead of returning a result.
		XinyangResult mXinyangResult = gson.fromJson(result,XinyangResult.class);
		return mXinyangResult;
	}
	
	

	/**
	 * 透传
	 */
	public String command_sendByte(String mac, byte[] bt) {
		// A null or empty bt gives null here, and Gson's default serialization leaves null fields
		// out of the JSON.
		String hexString = JSONHelper.bytesToHexString(bt);
		xyc = new XinYangCommand(pj, "passthrough", "request", mac, "string",
				hexString, null, null);
		String jsonStr = gson.toJson(xyc);
		return jsonStr;
	}

	
	/**
	 * 控制指令
	 */
	public String command_singlePro_sendByte(String mac, byte[] bt) {
		// Differs from the passthrough builder only in the command name "control".
		String hexString = JSONHelper.bytesToHexString(bt);
		xyc = new XinYangCommand(pj, "control", "request", mac, "string",
				hexString, null, null);
		String jsonStr = gson.toJson(xyc);
		return jsonStr;
	}
	/**
	 * 局域网查找穿件指令
	 */
	public String command_findDevice() {
		// Gson drops the null fields by default, so this JSON carries only pj, the command name
		// and the direction.
		xyc = new XinYangCommand(pj, "devicefind", "request", null, null,
				null, null, null);
		String jsonStr = gson.toJson(xyc);
		return jsonStr;
	}

	/**
	 * 添加设备指令
	 */
	public String command_addDevice(String mac,String name) {
		xyc = new XinYangCommand(pj, "add", "request", mac, null,
				null, name, null);
		String jsonStr = gson.toJson(xyc);
		return jsonStr;
	}

	/**
	 * 删除主机指令
	 */
	public String command_deleteDevice(String mac ,String name) {
		xyc = new XinYangCommand(pj, "delete", "request", mac, null,
				null, name, null);
		String jsonStr = gson.toJson(xyc);
		return jsonStr;
	}
	
	/**
	 * 心跳包
	 */
	public String command_heartBag(String[] macs) {
		xyc = new XinYangCommand(pj, "heartbeat", "request", null, null,
				null, null, macs);
		String jsonStr = gson.toJson(xyc);
		return jsonStr;
	}
	/**
	 * 新建主机replace
	 */
	public String command_sendByte(String mac,String name) {
		// For the same mac and name this produces exactly the same JSON as command_addDevice.
		xyc = new XinYangCommand(pj, "add", "request", mac, null,
				null, name, null);
		String jsonStr = gson.toJson(xyc);
		return jsonStr;
	}
	
}
