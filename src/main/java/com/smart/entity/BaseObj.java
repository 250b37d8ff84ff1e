/*
 * Holds one key_type string, which Device, Scene and UseScene set in their constructors.
 */
package com.smart.entity;

public class BaseObj {

	private String key_type;

	public String getKey_type() {
		return key_type;
	}

	public void setKey_type(String key_type) {
		this.key_type = key_type;
	}
}
