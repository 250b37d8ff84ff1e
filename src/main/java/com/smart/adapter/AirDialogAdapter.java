package com.smart.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控器弹窗和按键网格中的文字格子。type：0 温度，1 模式，2 风速，3 数字键，4 按键/信号源列表。
 */
public class AirDialogAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;
	private int type;

	public AirDialogAdapter(List<String> list, Context context, int type) {
		this.list = list == null ? new ArrayList<String>() : list;
		this.context = context;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public List<String> getList() {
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
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
			((TextView) convertView).setGravity(Gravity.CENTER);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
