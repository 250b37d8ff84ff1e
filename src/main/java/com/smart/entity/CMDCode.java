/*
 * Serializable command message: the constructor fills Mac from the current user, or the fixed
 * string "loginUser" when there is none. Callers then set Keyword, Active and Direction and up to
 * three untyped MsgData payloads.
 */
package com.smart.entity;

import com.smart.ReplaceAppliction;
import com.smart.utils.NetworkUtils;

import java.io.Serializable;

public class CMDCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Mac;
	/**
	 * The MsgData fields are typed Object, so for Java serialization of a command to succeed,
	 * whatever is stored here must itself be serializable.
	 */
	private Object MsgData;
	private Object MsgData1;
	private Object MsgData2;
	private int Keyword;
	private int Active;
	private int Direction;

	public CMDCode() {
		// Mac is built once, at construction, from the static ReplaceAppliction.user and
		// ReplaceAppliction.name, so a command created before login keeps "loginUser" afterwards.
		// Example: user id 12, name "home" and phone MAC "aa" give "12&home&aa".
		if (ReplaceAppliction.user != null) {
			Mac = ReplaceAppliction.user.getUser_id() + "&" + ReplaceAppliction.name + "&"
					+ NetworkUtils.getPhoneMac();
		} else {
			Mac = "loginUser";
		}
		// Keyword and Active also start at 0, as int defaults.
		Direction = 0;
	}

	public String getMac() {
		return Mac;
	}

	public void setMac(String mac) {
		Mac = mac;
	}

	public Object getMsgData() {
		return MsgData;
	}

	public void setMsgData(Object msgData) {
		MsgData = msgData;
	}

	public Object getMsgData1() {
		return MsgData1;
	}

	public void setMsgData1(Object msgData1) {
		MsgData1 = msgData1;
	}

	public Object getMsgData2() {
		return MsgData2;
	}

	public void setMsgData2(Object msgData2) {
		MsgData2 = msgData2;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getKeyword() {
		return Keyword;
	}

	public void setKeyword(int keyword) {
		Keyword = keyword;
	}

	public int getActive() {
		return Active;
	}

	public void setActive(int active) {
		Active = active;
	}

	public int getDirection() {
		return Direction;
	}

	public void setDirection(int direction) {
		Direction = direction;
	}

}
