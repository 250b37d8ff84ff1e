/*
 * Serializable alarm-zone record stored through xUtils, with alarm_id as its key. It carries the
 * zone's settings, its devices as SimpleDevice entries, music entries, a start and end time, and a
 * weeks array. A null music argument is turned into an empty array. The map-taking setDevices
 * turns a null or empty map into an empty array and otherwise flattens the SimpleDevice values
 * into the array form.
 */
package com.smart.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class Defend implements Serializable {

	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private int alarm_id;// 防区ID
	private String name;// 防区名
	private int type;// 防区属性
	private int state;// 防区状态
	private String alarm_code;// 防区密码
	/**
	 * devices stays null until a setter runs; only the HashMap overload replaces null or empty
	 * input with an empty array, while the array overload stores what it is given.
	 */
	private SimpleDevice[] devices;// 防区设备
	private SimpleMusic[] music;
	private int siren;// 是否触发警号
	private int message;// 是否触发短信
	private String time_start;// 触发时间开始
	private String time_end;// 触发时间结束
	private int[] weeks;
	private int operation;
	private int relayed_id;// 控制继电器ID

	public int getRelayed_id() {
		return relayed_id;
	}

	public void setRelayed_id(int relayed_id) {
		this.relayed_id = relayed_id;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	/**
	 * Two zones are equal when their alarm ids match, and otherwise only when they are the same
	 * object. A null argument or one that is no zone gives false.
	 */
	@Override
	public boolean equals(Object o) {
		Defend d = o instanceof Defend ? (Defend) o : null;
		return d == null ? false : d.getAlarm_id() == alarm_id ? true : super
				.equals(o);
	}

	public Defend() {
	}

	/**
	 * alarm_id stays 0 here, and so does state.
	 */
	public Defend(String name, int type) {
		this.type = type;
		this.name = name;
	}

	/**
	 * Fields not passed stay at their defaults: ints 0, strings and arrays null.
	 */
	public Defend(int alarm_id, int state, String name, int type) {
		this.alarm_id = alarm_id;
		this.state = state;
		this.name = name;
		this.type = type;
	}

	public String getAlarm_code() {
		return alarm_code;
	}

	public void setAlarm_code(String alarm_code) {
		this.alarm_code = alarm_code;
	}

	public SimpleMusic[] getMusic() {
		return music;
	}

	/**
	 * A null argument is stored as an empty array, so readers can loop without a null check; music
	 * is still null if this setter was never called.
	 */
	public void setMusic(SimpleMusic[] music) {
		if (music == null)
			this.music = new SimpleMusic[0];
		else
			this.music = music;
	}

	public String getTime_start() {
		return time_start;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	public int[] getWeeks() {
		return weeks;
	}

	public void setWeeks(int[] weeks) {
		this.weeks = weeks;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public int getAlarm_id() {
		return alarm_id;
	}

	public void setAlarm_id(int alarm_id) {
		this.alarm_id = alarm_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public int getSiren() {
		return siren;
	}

	public void setSiren(int siren) {
		this.siren = siren;
	}

	public SimpleDevice[] getDevices() {
		return devices;
	}

	public void setDevices(SimpleDevice[] devices) {
		this.devices = devices;
	}

	/**
	 * Copies the map's values in the HashMap's key-iteration order, not sorted by key, and drops
	 * the keys. Example: a map holding 5→a and 2→b yields a two-element array containing a and b
	 * in whatever order the map iterates.
	 */
	public void setDevices(HashMap<Integer, SimpleDevice> objs) {
		if (objs == null || objs.size() == 0)
			devices = new SimpleDevice[0];
		else {
			Iterator<Integer> iter = objs.keySet().iterator();
			// The array is sized from objs.size() before the loop, so the loop fills exactly that
			// many slots.
			SimpleDevice[] sds = new SimpleDevice[objs.size()];
			int i = 0;
			while (iter.hasNext()) {
				int key = iter.next();
				SimpleDevice sd = objs.get(key);
				sds[i] = sd;
				i++;
			}
			this.devices = sds;
		}
	}

	/**
	 * Only alarm_id, name, type, state and operation are printed; devices, music, times and the
	 * other flags are left out.
	 */
	@Override
	public String toString() {
		return "Defend [alarm_id=" + alarm_id + ", name=" + name + ", type="
				+ type + ", state=" + state + ", operation=" + operation + "]";
	}
}
