/*
 * Serializable, cloneable device entry that Defend, Scene and Timer keep in arrays. It carries an
 * id, d_id, d_name, d_state, device_type, fun, val and operation as plain fields with accessors.
 */
package com.smart.entity;

import java.io.Serializable;

public class SimpleDevice implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private int fun;
	private int val;
	private int device_type;
	private int operation;
	private int id;

	private int d_id;

	private int d_state;

	private String d_name;

	/**
	 * Implementing Cloneable lets Object.clone return a field-by-field copy instead of throwing.
	 * Every field is an int or a String, so the copy shares nothing that can be changed.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public SimpleDevice() {
	}

	/**
	 * Sets d_id, d_state, d_name and device_type; fun, val, operation and id stay 0.
	 */
	public SimpleDevice(int d_id, int d_state, String name, int device_type) {
		this.d_id = d_id;
		this.d_name = name;
		this.d_state = d_state;
		this.device_type = device_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFun() {
		return fun;
	}

	public void setFun(int fun) {
		this.fun = fun;
	}

	public int getVal() {
		return val;
	}

	public void setVal(int val) {
		this.val = val;
	}

	public int getDevice_type() {
		return device_type;
	}

	public void setDevice_type(int device_type) {
		this.device_type = device_type;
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

	public String getD_name() {
		return d_name;
	}

	public void setD_name(String d_name) {
		this.d_name = d_name;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getOperation() {
		return operation;
	}

	@Override
	public String toString() {
		// Example: d_name "lamp", d_id 3, d_state 1, fun 2 and val 5 give "name: lampd_id: 3
		// d_state: 1d_fun:2d_val:5".
		StringBuffer sb = new StringBuffer();
		sb.append("name: ").append(d_name).append("d_id: ").append(d_id)
				.append(" d_state: ").append(d_state).append("d_fun:")
				.append(fun).append("d_val:").append(val);
		return sb.toString();
	}
}
