/*
 * Record of one remote recording: the constructor sets type, length, size and path, and only
 * getters follow, so the path can be handed to startPlayback unchanged.
 */
package com.example.samplesep2p_appsdk;

/**
 * One recording on the camera's SD card, as listed for playback.
 */
public class VideoObj {
	private int type;// 1 计划录像, 2 报警录像
	private int timeLength;// 秒
	private int fileSize;// KB
	private String path;

	public VideoObj(int type, int timeLength, int fileSize, String path) {
		this.type = type;
		this.timeLength = timeLength;
		this.fileSize = fileSize;
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getPath() {
		return path;
	}
}
