package com.smart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.entity.BaseObj;
import com.smart.entity.Device;
import com.smart.entity.UseScene;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景和设备的选择列表（情景面板按键弹窗）。每行显示情景名或设备名。
 */
public class DeviceListAdapter extends BaseAdapter {

	private List<BaseObj> list = new ArrayList<BaseObj>();

	public DeviceListAdapter() {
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
		((TextView) convertView).setText(getName(list.get(position)));
		return convertView;
	}

	/**
	 * 情景（key_type 为 scene）取情景名，设备取设备名
	 */
	static String getName(BaseObj bo) {
		if (bo instanceof UseScene) {
			return ((UseScene) bo).getName();
		} else if (bo instanceof Device) {
			return ((Device) bo).getDevice_Name();
		}
		return "";
	}
}
