/*
 * Shows Defend entries as named checkbox rows and collects the ticked ones for a caller. Ticks are
 * kept in two maps: state maps a list position to true so recycled rows redraw correctly, and map
 * holds the ticked entries under a key derived from the alarm id. getMap returns that map itself,
 * not a copy.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.adapter.holder.Holder;
import com.smart.entity.Defend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectDefendAdapter extends Adapter {

	Context context;
	private List list;
	/**
	 * The key is the alarm id times 100, so alarm id 7 is stored under 700.
	 */
	private HashMap<Integer, Defend> map;

	@SuppressLint("UseSparseArrays")
	public SelectDefendAdapter(List<Defend> list, Context context) {
		this.context = context;
		setList(list);
		map = new HashMap<Integer, Defend>();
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
	/**
	 * Keyed by position, so ticks stay with positions, not with entries, until cleaSt is called
	 * after the list changes.
	 */
	HashMap<Integer, Boolean> state;
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		Holder h = null;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.item_list_select_device, null);
			h = new Holder();
			h.cb = (CheckBox) v.findViewById(R.id.cb_select);
			h.tvName = (TextView) v.findViewById(R.id.tv_name);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		final Defend d = (Defend) list.get(position);
		// Every entry that gets bound is given operation 14, whether or not it is ticked.
		d.setOperation(14);
		h.tvName.setText(d.getName());
		h.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					map.put(d.getAlarm_id() * 100, d);
					state.put(position, isChecked);
				} else {
					map.remove(d.getAlarm_id() * 100);
					state.remove(position);
				}
			}
		});
		// Set after the new listener, so a recycled row shows this entry's own tick.
		h.cb.setChecked(state.get(position) == null ? false : true);
		return v;
	}

	public HashMap<Integer, Defend> getMap() {
		return map;
	}

	/**
	 * Clears only the collected entries. The position ticks are cleared separately by cleaSt, so
	 * calling one without the other leaves the two maps out of step.
	 */
	public void cleaMap() {
		map.clear();
	}
	public void cleaSt(){
		state.clear();
	}
	
	@Override
	public void setList(List list) {
		if (list == null) {
			this.list = new ArrayList();
		} else {
			this.list = list;
		}
	}

}
