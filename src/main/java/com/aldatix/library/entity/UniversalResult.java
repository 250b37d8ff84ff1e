/*
 * Target for parsing a reply; it declares no constructor or accessors, so its fields are filled by
 * reflection, as Gson does.
 */
package com.aldatix.library.entity;

/**
 * 通用指令的回馈（json），CommandUtile_Json.result_send 用 Gson 解析。
 * The keys are those JSONHelper.prase_Json reads: code (0 = 正确) and data.
 */
public class UniversalResult {

	private int code;
	private String data;

}
