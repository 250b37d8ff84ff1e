package com.smart.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * A song of the music player, and the player state sent with it. id is given by the server.
 */
public class Music implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private int id;
	private String name;
	private int room_id;
	private int mode;// 音源 1 AUX, 2 本地, 3 DLNA
	private int state;// 播放顺序
	private int timeall;// 总时长（秒）
	private int timenow;// 当前进度（秒）
	private int voice;// 音量 0-99
	private int play;// 1 播放中

	public Music() {
	}

	public Music(int id, String name, int mode) {
		this.id = id;
		this.name = name;
		this.mode = mode;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTimeall() {
		return timeall;
	}

	public int getTimenow() {
		return timenow;
	}

	public void setTimenow(int timenow) {
		this.timenow = timenow;
	}

	public int getVoice() {
		return voice;
	}

	public void setVoice(int voice) {
		this.voice = voice;
	}

	public int isPlay() {
		return play;
	}

	public void setPlay(int play) {
		this.play = play;
	}

	@Override
	public String toString() {
		return name;
	}
}
