/*
 * Builds a checkbox list of SimpleDevice names and records which devices the user ticks. getView
 * binds each row's checkbox to a listener that adds or removes the device in map, keyed by device
 * id, and marks the row position in state; the box is then drawn from state. getMap hands the
 * selection to callers, while cleaMap and cleaSt each empty only one of the two records, so
 * resetting a selection takes both calls.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.adapter.holder.Holder;
import com.smart.entity.SimpleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "InflateParams", "UseSparseArrays" }) 
public class SelectDeviceAdapter extends Adapter {
	// Row positions currently ticked; an unticked position has no entry rather than a false value.
	HashMap<Integer, Boolean> state;
	private List list;
	Context context;
	// Selected devices keyed by d_id, so two rows with the same id share one entry.
	private HashMap<Integer, SimpleDevice> map;
	public SelectDeviceAdapter(List list, Context context) {
		this.context = context;
		setList(list);
		map = new HashMap<Integer, SimpleDevice>();
		state = new HashMap<Integer, Boolean>();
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
	public View getView(final int position, View v, ViewGroup parent) {
		Holder h;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_list_select_device, null);
			h = new Holder();
			h.cb = (CheckBox) v.findViewById(R.id.cb_select);
			h.tvName = (TextView) v.findViewById(R.id.tv_name);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		final SimpleDevice d = (SimpleDevice) this.list.get(position);
		Log.d("选择设备列表", list.toString());
		// Every shown device gets operation 14 set on it as soon as its row is drawn, whether or
		// not it is ticked.
		d.setOperation(14);
		h.tvName.setText(d.getD_name());
		// A recycled row gets a new listener bound to the current position and device, replacing
		// the one from its previous position.
		h.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					map.put(d.getD_id(), d);
					state.put(position, isChecked);
					Log.d("当前选中的设备", d.getD_id()+d.getD_name());
				} else {
					map.remove(d.getD_id());
					state.remove(position);
				}
			}
		});
		// The listener is attached before this call, so when the recycled box's state differs it
		// fires for the new row and brings map in line with state.
		h.cb.setChecked(state.get(position)==null? false : true);
		return v;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setList(List list) {
		// A null list becomes an empty one so getCount returns 0 instead of failing.
		if(list == null) {
			this.list = new ArrayList<SimpleDevice>();
		} else {
			this.list = list;
		}
	}

	/**
	 * 获取Map对象
	 * @return map,选择的设备
	 */
	public HashMap<Integer, SimpleDevice> getMap() {
		return map;
	}

	public void cleaMap() {
		this.map.clear();
		return;
	}
	public void cleaSt() {
		this.state.clear();
		return;
	}
}
