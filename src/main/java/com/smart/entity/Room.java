package com.smart.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * An area. room_id is given by the server; camer_id is the id of the IPCamera bound to the room
 * (0 = none).
 */
public class Room implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private int room_id;
	private String room_name;
	private int camer_id;

	public Room() {
	}

	public Room(String room_name) {
		this.room_name = room_name;
	}

	public int getRoom_id() {
		return room_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public int getCamer_id() {
		return camer_id;
	}

	public void setCamer_id(int camer_id) {
		this.camer_id = camer_id;
	}
}
