/*
 * Serializable scene holding an id, a name, device entries and music entries, tagged with key_type
 * "scene" by its constructor. Device entries can be set from an array, through setObj or
 * setDevices, which both write the same field. They can also come from a map, through setObj,
 * which flattens the values. A null music argument becomes an empty array.
 */
package com.smart.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class Scene extends BaseObj implements Serializable {

	private static final long serialVersionUID = 1L;
	private int scene_id;
	private String name;
	private SimpleDevice[] sceneDevice;
	private SimpleMusic[] sceneMusic;

	public Scene() {
		this.setKey_type("scene");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The accessor names spell "Secne"; they read and write scene_id.
	 */
	public void setSecne_id(int secne_id) {
		this.scene_id = secne_id;
	}

	public int getSecne_id() {
		return scene_id;
	}

	public SimpleDevice[] getObj() {
		return sceneDevice;
	}

	/**
	 * This overload and setDevices store the array as given, including null.
	 */
	public void setObj(SimpleDevice[] obj) {
		this.sceneDevice = obj;
	}

	public void setDevices(SimpleDevice[] sceneDevice) {
		this.sceneDevice = sceneDevice;
	}

	public void setObj(HashMap<Integer, SimpleDevice> objs) {
		if (objs == null || objs.size() == 0)
			sceneDevice = new SimpleDevice[0];
		else {
			// Values are taken in HashMap iteration order and the keys are dropped; a null or
			// empty map yields an empty array.
			Iterator<Integer> iter = objs.keySet().iterator();
			SimpleDevice[] sds = new SimpleDevice[objs.size()];
			int i = 0;
			while (iter.hasNext()) {
				int key = iter.next();

				SimpleDevice sd = objs.get(key);

				sds[i] = sd;
				i++;
			}
			this.sceneDevice = sds;
		}
	}

	public SimpleMusic[] getSceneMusic() {
		return sceneMusic;
	}

	/**
	 * sceneMusic is still null if this setter was never called.
	 */
	public void setSceneMusic(SimpleMusic[] sceneMusic) {
		if (sceneMusic == null)
			this.sceneMusic = new SimpleMusic[0];
		else
			this.sceneMusic = sceneMusic;
	}

	/**
	 * Scenes compare by scene_id alone. A null or non-Scene argument falls through to Object.equals
	 * and gives false.
	 */
	@Override
	public boolean equals(Object o) {
		Scene s = o instanceof Scene ? (Scene) o : null;
		return s != null ? this.scene_id == s.scene_id : super.equals(o);
	}

}
