/*
 * Serializable contact entry keyed by a phone number string, with two int settings, ph_msg and
 * ph_mms, and two free strings, data and data1.
 */
package com.smart.entity;

import java.io.Serializable;

/***
 * 
 * 系统通讯录的bean 设置短信或彩信的开启状态
 * 
 */
public class SysContacts implements Serializable {
	private static final long serialVersionUID = 1L;
	private int ph_msg;
	private int ph_mms;
	private String number;
	private String data;
	private String data1;

	/**
	 * Only number is set; the int settings start at 0 and the other strings at null.
	 */
	public SysContacts(String number) {
		this.number = number;
	}

	/**
	 * The no-argument constructor leaves number null too.
	 */
	public SysContacts() {
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getPh_msg() {
		return ph_msg;
	}

	public void setPh_msg(int ph_msg) {
		this.ph_msg = ph_msg;
	}

	public int getPh_mms() {
		return ph_mms;
	}

	public void setPh_mms(int ph_mms) {
		this.ph_mms = ph_mms;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
