/*
 * Serializable timer with an id, a name, a time string, a state, device entries, music entries and
 * a weeks array. Device entries come either as an array or as a map whose values are flattened. A
 * null music argument becomes an empty array.
 */
package com.smart.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class Timer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int timer_id;// 定时器的ID
	private String name;// 定时器名
	private String time;// 定时器的时间
	private SimpleDevice[] devices;// 定时器的设备
	private int state;
	private SimpleMusic[] music;
	/**
	 * weeks starts as seven zeros, so getWeeks returns a seven-slot array until setWeeks replaces
	 * it with any array, including null or one of another length.
	 */
	private int[] weeks = new int[7];

	public int getTimer_id() {
		return timer_id;
	}

	public void setTimer_id(int timer_id) {
		this.timer_id = timer_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public SimpleDevice[] getDevices() {
		return devices;
	}

	public void setDevices(SimpleDevice[] devices) {
		this.devices = devices;
	}

	public int getState() {
		return state;
	}

	/**
	 * The parameter is named timer_state, but it sets state.
	 */
	public void setState(int timer_state) {
		this.state = timer_state;
	}

	public SimpleMusic[] getMusic() {
		return music;
	}

	public void setMusic(SimpleMusic[] music) {
		if (music == null)
			this.music = new SimpleMusic[0];
		else
			this.music = music;
	}

	/**
	 * A null or empty map gives an empty array; otherwise the values are copied in HashMap
	 * iteration order and the keys are dropped.
	 */
	public void setDevices(HashMap<Integer, SimpleDevice> objs) {
		if (objs == null || objs.size() == 0)
			devices = new SimpleDevice[0];
		else {
			Iterator<Integer> iter = objs.keySet().iterator();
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

	public int[] getWeeks() {
		return weeks;
	}

	public void setWeeks(int[] weeks) {
		this.weeks = weeks;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
