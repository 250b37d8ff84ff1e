/*
 * Holds a parsed reply's code and data; with only private fields and no accessors, Gson fills them
 * by reflection.
 */
package com.aldatix.library.entity;

/**
 * 指令的回馈（json），CommandUtile_Json_xingyang.result_send 用 Gson 解析。
 * The keys are those JSONHelper.prase_Json reads: code (0 = 正确) and data.
 */
public class XinyangResult {

	private int code;
	private String data;

}
