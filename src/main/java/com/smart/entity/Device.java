/*
 * Persisted device record for xUtils, with public fields for room, name, type, state, lighting
 * values and relay data, plus getters and setters over those same fields. Every constructor tags
 * the object with key_type "device" through BaseObj. Two devices are equal only when both
 * device_id and device_name match. hashCode starts from device_id and falls back to a hash of the
 * name when the id is 0.
 */
package com.smart.entity;

import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

/**
 * 数据库DevieBean
 * 
 */
public class Device extends BaseObj implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 设备的id
	 */
	@Unique
	public int device_id;
	/**
	 * 设备房间Id
	 */
	public int room_id;
	/**
	 * 设备的名字
	 */
	public String device_name;
	/**
	 * 设备的类型
	 */
	public int device_type;
	/**
	 * 房间名字
	 */
	public String room_name;
	/**
	 * 设备状态
	 */
	public int device_state;
	/**
	 * 有关灯的功能
	 */
	public int light_mode;
	/**
	 * These fields are public like the ones above, so code can set them directly as well as
	 * through the accessors below.
	 */
	public int light_rgb_angle;
	public int light_rgb;
	public int light_light;
	public int light_warm;
	public int id;
	public int bar;
	public int relayed_id;
	public String relayed;
	public String jack;

	public Device() {
		this.setKey_type("device");
	}

	public Device(int room_id) {
		this.room_id = room_id;
		this.setKey_type("device");
	}

	public Device(int room_id, String device_name, int device_type) {
		this.room_id = room_id;
		this.device_name = device_name;
		this.device_type = device_type;
		this.setKey_type("device");
	}

	public int getDevice_id() {
		return device_id;
	}

	public void setDevice_id(int device_id) {
		this.device_id = device_id;
	}

	public int getDevice_state() {
		return device_state;
	}

	public void setDevice_state(int device_state) {
		this.device_state = device_state;
	}

	/**
	 * The accessor names use a capital N (getDevice_Name and setDevice_Name), while the field is
	 * device_name.
	 */
	public String getDevice_Name() {
		return device_name;
	}

	public void setDevice_Name(String device_Name) {
		this.device_name = device_Name;
	}

	public int getDevice_type() {
		return device_type;
	}

	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public int getRoom_id() {
		return room_id;
	}

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Device))
			return false;
		Device d = (Device) obj;
		// Both the id and the name must match, so two devices with the same id but different names
		// are unequal; the comparison calls equals on the other object's device_name.
		if (d.device_id == device_id && d.device_name.equals(device_name)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A nonzero device_id, such as 7, is returned as is and the name is ignored.
		int hash = device_id;
		// Example: device_id 0 and name "ab" give 0*31+97 = 97, then 97*31+98 = 3105. With
		// device_id 0 and an empty name, the hash stays 0.
		if (hash == 0 && device_name.length() != 0) {
			for (char c : device_name.toCharArray()) {
				// The int arithmetic can wrap around for long names, which only changes the
				// resulting hash value.
				hash = hash * 31 + c;
			}
		}
		return hash;
	}

	@Override
	public String toString() {
		// Example output for id 3, name "Lamp" and type 1: "  ID:3  设备名:Lamp设备类型：1".
		StringBuffer sb = new StringBuffer();
		sb.append("  ID:" + device_id).append("  设备名:" + device_name)
				.append("设备类型：" + device_type);
		return sb.toString();
	}

	public int getLight_rgb_angle() {
		return light_rgb_angle;
	}

	public void setLight_rgb_angle(int light_rgb_angle) {
		this.light_rgb_angle = light_rgb_angle;
	}

	public int getLight_rgb() {
		return light_rgb;
	}

	public void setLight_rgb(int light_rgb) {
		this.light_rgb = light_rgb;
	}

	public int getLight_mode() {
		return light_mode;
	}

	public void setLight_mode(int light_mode) {
		this.light_mode = light_mode;
	}

	public int getLight_warm() {
		return light_warm;
	}

	public void setLight_warm(int light_warm) {
		this.light_warm = light_warm;
	}

	public int getLight_light() {
		return light_light;
	}

	public void setLight_light(int light_light) {
		this.light_light = light_light;
	}

	public int getBar() {
		return bar;
	}

	public void setBar(int bar) {
		this.bar = bar;
	}

	public int getRelayed_id() {
		return relayed_id;
	}

	public void setRelayed_id(int relayed_id) {
		this.relayed_id = relayed_id;
	}

	public String getRelayed() {
		return relayed;
	}

	public void setRelayed(String relayed) {
		this.relayed = relayed;
	}

	public String getJack() {
		return jack;
	}

	public void setJack(String jack) {
		this.jack = jack;
	}

}
