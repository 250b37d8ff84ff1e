/*
 * Replacement for the ESP-Touch smart-config library: the result of one provisioning task (see EsptouchTask).
 * Written from its caller, OneKey2Connected.
 */
package com.espressif.iot.esptouch;

/**
 * Lacks the library's getBssid and getInetAddress.
 */
public interface IEsptouchResult {

	/** True when a device acknowledged the Wi-Fi settings. */
	boolean isSuc();

	/** True when the task was interrupted before a device answered. */
	boolean isCancelled();
}
