/*
 * Persisted scene reference holding only an id and a name, tagged with key_type "scene", as Scene
 * is.
 */
package com.smart.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

public class UseScene extends BaseObj implements Serializable{
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private int scene_id;
	private String name;

	public UseScene() {
		this.setKey_type("scene");
	}

	public int getId() {
		return scene_id;
	}

	public void setId(int id) {
		this.scene_id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
