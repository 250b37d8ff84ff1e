package com.smart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 设备动作（开/关/暂停）列表，用在情景面板按键的选择弹窗中。getItem 返回动作文字。
 */
public class ActiveListAdapter extends BaseAdapter {

	private String[] strs = new String[0];

	public ActiveListAdapter() {
	}

	public void setStrs(String[] strs) {
		this.strs = strs == null ? new String[0] : strs;
	}

	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return strs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(strs[position]);
		return convertView;
	}
}
