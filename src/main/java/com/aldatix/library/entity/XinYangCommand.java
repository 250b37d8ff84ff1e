/*
 * Collects a command for Gson in one constructor call; unlike UniversalCommand the payload is one
 * String, so building it needs no SmallData array.
 */
package com.aldatix.library.entity;

/**
 * 指令（json），由 CommandUtile_Json_xingyang 组装，Gson 序列化（null 字段不输出）。
 * Same keys as UniversalCommand, but data is the payload as a hex String and there is no key.
 */
public class XinYangCommand {

	private String manufacturer;//厂商
	private String command;//指令
	private String direction;//指令方向
	private String mac;
	private String format;//格式
	private String data;
	private String name;
	private String[] macs;

	public XinYangCommand(String manufacturer, String command,
			String direction, String mac, String format, String data,
			String name, String[] macs) {
		this.manufacturer = manufacturer;
		this.command = command;
		this.direction = direction;
		this.mac = mac;
		this.format = format;
		// The payload text is stored unchanged; no encoding happens here.
		this.data = data;
		this.name = name;
		this.macs = macs;
	}

}
