package com.smart.interfaces;

/**
 * Callback from a list row to its activity: obj is the row's item (Device, Room, Defend, ...),
 * active the command code the activity sends with it.
 */
public interface SendMsg {
	void msg(Object obj, int active);
}
