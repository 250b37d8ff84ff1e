/*
 * Collects one command's fields for Gson to write as JSON: the constructor fills all nine at once
 * and the class has no getters or setters, so an instance keeps the values it was built with.
 */
package com.aldatix.library.entity;

/**
 * 通用指令（json），由 CommandUtile_Json 组装，Gson 序列化。
 * The field names are the JSON keys: manufacturer, command, direction, mac, format, data (the
 * same keys JSONHelper.request_Json writes by hand), then name, macs and key.
 */
public class UniversalCommand {

	private String manufacturer;//厂商
	private String command;//指令
	private String direction;//指令方向
	private String mac;
	private String format;//格式
	private SmallData[] data;
	private String name;
	private String[] macs;
	private int key;

	/**
	 * Arguments are stored as given; the data and macs arrays are held by reference, so changing
	 * them before serialization changes what is written.
	 */
	public UniversalCommand(String manufacturer, String command,
			String direction, String mac, String format, SmallData[] data,
			String name, String[] macs, int key) {
		this.manufacturer = manufacturer;
		this.command = command;
		this.direction = direction;
		this.mac = mac;
		this.format = format;
		this.data = data;
		this.name = name;
		this.macs = macs;
		this.key = key;
	}

}
