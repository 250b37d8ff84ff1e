package com.smart.entity;

import java.io.Serializable;

/**
 * Payload of "all on / all off": type is the device group (100, 300 or 400), room_id the room
 * (0 = all rooms).
 */
public class MsgObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private int room_id;

	public MsgObject() {
	}

	public MsgObject(int type, int room_id) {
		this.type = type;
		this.room_id = room_id;
	}
}
