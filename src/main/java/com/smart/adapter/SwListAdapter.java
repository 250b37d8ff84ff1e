package com.smart.adapter;

/**
 * 扩散开关按键的设备选择列表（含"取消"项），同 DeviceListAdapter。
 */
public class SwListAdapter extends DeviceListAdapter {
}
