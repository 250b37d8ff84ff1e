/*
 * Serializable key entry holding a device id, a state and a key_type string; its only constructor
 * needs all three.
 */
package com.smart.entity;

import java.io.Serializable;

public class Small_Remote_Key implements Serializable {
	private static final long serialVersionUID = 1L;
	private int d_id;
	private int d_state;
	/**
	 * This key_type is the class's own field, since the class does not extend BaseObj.
	 */
	private String key_type;

	public Small_Remote_Key(int id, int state, String type) {
		this.d_id = id;
		this.d_state = state;
		this.key_type = type;
	}

	public int getD_id() {
		return d_id;
	}

	public void setD_id(int d_id) {
		this.d_id = d_id;
	}

	public int getD_state() {
		return d_state;
	}

	public void setD_state(int d_state) {
		this.d_state = d_state;
	}

	public String getKey_type() {
		return key_type;
	}

	public void setKey_type(String key_type) {
		this.key_type = key_type;
	}
}
