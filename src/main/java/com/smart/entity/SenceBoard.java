package com.smart.entity;

import java.io.Serializable;

/**
 * A wall scene panel: type "scene", "device" or "105", one Small_Remote_Key per key in fun.
 */
public class SenceBoard implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int remoteId;
	private String type;
	private Small_Remote_Key[] fun;

	public SenceBoard() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Small_Remote_Key[] getFun() {
		return fun;
	}

	public void setFun(Small_Remote_Key[] fun) {
		this.fun = fun;
	}
}
