/*
 * Replacement for the ESP-Touch smart-config library: a Wi-Fi provisioning task (see EsptouchTask). Written from
 * its caller, OneKey2Connected.
 */
package com.espressif.iot.esptouch;

import java.util.List;

/**
 * Lacks the library's executeForResult and setEsptouchListener.
 */
public interface IEsptouchTask {

	/** Blocks until a device answers, the task times out or interrupt() is called; the list holds one result. */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount);

	/** Stops a running executeForResults, whose result then reads cancelled. */
	void interrupt();
}
