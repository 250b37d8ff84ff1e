package com.smart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.entity.BaseObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩散开关按键的设备选择列表（含"取消"项）。每行显示设备名或情景名。
 */
public class SwListAdapter extends BaseAdapter {

	private List<BaseObj> list = new ArrayList<BaseObj>();

	public SwListAdapter() {
	}

	public void setList(List<BaseObj> list) {
		this.list = list == null ? new ArrayList<BaseObj>() : list;
	}

	public List<BaseObj> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		((TextView) convertView).setText(DeviceListAdapter.getName(list.get(position)));
		return convertView;
	}
}
