package com.smart.entity;

import java.io.Serializable;

/**
 * A song referenced by a scene, timer or defence zone.
 */
public class SimpleMusic implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public SimpleMusic() {
	}

	public SimpleMusic(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
