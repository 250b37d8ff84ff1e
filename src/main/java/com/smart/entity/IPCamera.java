package com.smart.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * An IP camera: id is given by the server (Room.camer_id refers to it), did is the P2P device id.
 */
public class IPCamera implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private int id;
	private String did;
	private String user;
	private String pwd;
	private String alias;

	public IPCamera() {
	}

	public int getId() {
		return id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** Cameras compare by id: ManageIpCamActivity finds a reply's camera in its list with contains/remove. */
	@Override
	public boolean equals(Object o) {
		return o instanceof IPCamera && ((IPCamera) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
