/*
 * Stand-in for the camera vendor's sound-pairing ("smartlink") SDK, a native library for the
 * device: it plays nothing and only records what would be sent to the camera, readable through
 * the static fields below.
 */
package com.smarteye;

public class SEAT_API {

	/** The last SSID and password sent, by SEAT_SmartlinkSend or SEAT_WriteSSIDWiFi. */
	public static volatile String lastSSID = null;
	public static volatile String lastPwd = null;
	/** How many times SEAT_WriteSSIDWiFi would have played the network as sound. */
	public static volatile int nSoundsPlayed = 0;
	/** Between SEAT_SmartlinkStart and SEAT_SmartlinkStop. */
	public static volatile boolean bSmartlinkOn = false;
	/** Between SEAT_Start and SEAT_Stop. */
	public static volatile boolean bPlaying = false;

	private static int nNextHandle = 1;

	public static int SEAT_Init2(String strPackageName, int nSdkInt) {
		return 0;
	}

	public int SEAT_Init(int nParam1, int nParam2) {
		return 0;
	}

	public int SEAT_DeInit() {
		return 0;
	}

	/** Fills handle[0] with a new handle and returns 0. */
	public int SEAT_Create(int[] handle, int nParam1, int nParam2) {
		synchronized (SEAT_API.class) {
			handle[0] = nNextHandle++;
		}
		return 0;
	}

	public int SEAT_Destroy(int[] handle) {
		handle[0] = 0;
		return 0;
	}

	public int SEAT_SetCallback(int handle, int nParam) {
		return 0;
	}

	public int SEAT_SmartlinkStart(int nParam) {
		bSmartlinkOn = true;
		return 0;
	}

	public int SEAT_SmartlinkSend(byte[] ssid, int nSSIDLen, byte[] pwd, int nPwdLen, byte[] extra, int nExtraLen) {
		lastSSID = new String(ssid, 0, nSSIDLen);
		lastPwd = new String(pwd, 0, nPwdLen);
		return 0;
	}

	public int SEAT_SmartlinkStop() {
		bSmartlinkOn = false;
		return 0;
	}

	public int SEAT_Start(int handle) {
		bPlaying = true;
		return 0;
	}

	public int SEAT_WriteSSIDWiFi(int handle, int nParam, byte[] ssid, int nSSIDLen, byte[] pwd, int nPwdLen,
			int nMode, byte[] extra) {
		lastSSID = new String(ssid, 0, nSSIDLen);
		lastPwd = new String(pwd, 0, nPwdLen);
		nSoundsPlayed++;
		return 0;
	}

	public int SEAT_Stop(int handle) {
		bPlaying = false;
		return 0;
	}
}
