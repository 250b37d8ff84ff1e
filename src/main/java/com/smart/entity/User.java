package com.smart.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * An account of a host. user_id is the host (gateway) id; user_name is the table key (the login
 * screen finds the saved account by the name it remembers).
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	@Id
	@NoAutoIncrement
	private String user_name;
	private String user_pwd;
	private String user_sec_pwd;// 二级密码
	private int user_type;// 1 管理员
	private String old_user_name;// 修改前的用户名

	public User() {
	}

	public User(int user_type, String user_id, String user_name,
			String user_pwd, String user_sec_pwd) {
		this.user_type = user_type;
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_pwd = user_pwd;
		this.user_sec_pwd = user_sec_pwd;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public void setUser_pwd(String user_pwd) {
		this.user_pwd = user_pwd;
	}

	public String getUser_sec_pwd() {
		return user_sec_pwd;
	}

	public void setUser_sec_pwd(String user_sec_pwd) {
		this.user_sec_pwd = user_sec_pwd;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setOld_user_name(String old_user_name) {
		this.old_user_name = old_user_name;
	}
}
