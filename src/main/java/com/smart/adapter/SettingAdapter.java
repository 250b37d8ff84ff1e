/*
 * Shows a list of setting labels, each with an icon picked by its row position rather than by its
 * text. setList swaps a null list for an empty one, and getView reuses recycled rows through a
 * Holder that keeps the icon and name views.
 */
package com.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.adapter.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter {
	List<String> list;
	Context context;

	public SettingAdapter(List<String> list, Context c) {
		setList(list);
		this.context = c;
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
	public View getView(int position, View v, ViewGroup parent) {
		Holder h;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_list_iv_text, null);
			h = new Holder();
			h.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
			h.tvName = (TextView) v.findViewById(R.id.tv_name);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		String str = list.get(position);
		h.tvName.setText(str);
		// Icons follow position only, so reordering the strings changes the text shown but not the
		// icons.
		switch (position) {
		case 0:// 用户列表
			h.ivIcon.setBackgroundResource(R.drawable.ic_user);
			break;
		case 1:// 区域列表
			h.ivIcon.setBackgroundResource(R.drawable.ic_area);
			break;
		case 2:// 摄像头列表
			h.ivIcon.setBackgroundResource(R.drawable.ic_camera);
			break;
		case 3:// 设备列表
			h.ivIcon.setBackgroundResource(R.drawable.ic_remote);
			break;
		case 4:// 场景列表
			h.ivIcon.setBackgroundResource(R.drawable.ic_scene);
			break;
		case 5:// 自动化列表
			h.ivIcon.setBackgroundResource(R.drawable.ic_clock);
			break;
		case 6:// 安防策略
			h.ivIcon.setBackgroundResource(R.drawable.ic_defend);
			break;
		case 7:// 电话簿
			h.ivIcon.setBackgroundResource(R.drawable.ic_phone);
			break;
		case 8:// 最近通话
			h.ivIcon.setBackgroundResource(R.drawable.ic_log);
			break;
		// Shares the icon used for position 8.
		case 9:// 通话记录
			h.ivIcon.setBackgroundResource(R.drawable.ic_log);
			break;
		default:
			// Any position above 9, for example 12, lands here and gets the generic icon.
			h.ivIcon.setBackgroundResource(R.drawable.ic_others);
			break;
		}
		return v;
	}

	/**
	 * Null becomes an empty list so getCount is 0; a given list is stored as is, so later changes
	 * to it show up here.
	 */
	public void setList(List<String> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<String>();
		}
	}
}
