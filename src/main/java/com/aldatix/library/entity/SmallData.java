package com.aldatix.library.entity;

/**
 * 数据点：CommandUtile_Json 的 "passthrough"/"control" 命令里 data 数组的一项（Gson 序列化）。
 * No caller sets or reads a field of it, so it has none; the parameter keys it would carry are
 * the names in Z.stream_id.
 */
public class SmallData {

}
