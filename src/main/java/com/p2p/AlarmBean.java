/*
 * Holds an alarm state with only a setter for the DID and getters for the rest.
 */
package com.p2p;

/**
 * A camera's arming state: motion detection per area (four areas), input alarm and audio alarm
 * sensitivity, for the camera's DID. Nothing but the DID is set here, so the rest reads zero.
 */
public class AlarmBean {
	private String did;
	/**
	 * One entry per area; the getter returns this array itself, so callers that change it change
	 * the bean.
	 */
	private int[] motion_armed = new int[4];
	private int input_armed;
	private int nAudioAlarmSensitivity;

	public void setDid(String did) {
		this.did = did;
	}

	public int[] getMotion_armed() {
		return motion_armed;
	}

	public int getInput_armed() {
		return input_armed;
	}

	public int getnAudioAlarmSensitivity() {
		return nAudioAlarmSensitivity;
	}
}
