/*
 * Shows a checkbox list of Music items and collects the ticked ones as SimpleMusic. isCheckMap
 * holds true or false for every row position; setList rebuilds it whenever the list is replaced,
 * and each row's listener writes the box's new state back into it. getSelectMusic walks the map,
 * turns each ticked position's Music into a SimpleMusic with its id and name, and returns at most
 * ten.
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
import com.smart.entity.Music;
import com.smart.entity.SimpleMusic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class SelectMusicAdapter extends Adapter {
	// Position to ticked flag, filled with false for each position by setList, so getView finds an
	// entry for every position of the current list.
	HashMap<Integer, Boolean> isCheckMap;

	private List list;

	Context context;

	public SelectMusicAdapter(List list, Context context) {
		// Created before setList because setList clears and refills it.
		isCheckMap = new HashMap<Integer, Boolean>();
		setList(list);
		this.context = context;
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
		Music music = (Music) this.list.get(position);
		h.tvName.setText(music.toString());
		// Detached first so that setting the recycled box's state does not fire the old listener
		// and write into the previous row's position.
		h.cb.setOnCheckedChangeListener(null);
		// Relies on setList having stored a value for this position; a missing entry would throw
		// when unboxed.
		h.cb.setChecked(isCheckMap.get(position));
		h.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheckMap.put(position, isChecked);
			}
		});
		return v;
	}

	/**
	 * 获取选中的Music
	 * @return list
	 */
	public List<SimpleMusic> getSelectMusic() {
		Iterator<Integer> iter = isCheckMap.keySet().iterator();
		List<SimpleMusic> mList = new ArrayList<SimpleMusic>();
		while(iter.hasNext()) {
			int key = iter.next();
			// Unticked positions stay in the map as false, so each key's value is tested rather
			// than just counting keys.
			if (isCheckMap.get(key)) {
				Music m = (Music) list.get(key);
				SimpleMusic sm = new SimpleMusic(m.getID(), m.getName());
				mList.add(sm);
			}
		}
		// Only the first ten found are kept, and HashMap iteration order decides which; for
		// example twelve ticked rows yield ten of them.
		if (mList.size() > 10) {
			List<SimpleMusic> list = new ArrayList<SimpleMusic>();
			for (int i = 0; i < 10; i++) {
				list.add(mList.get(i));
			}
			return list;
		}
		return mList;
	}
	
	@Override
	public void setList(List list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Music>();
		}
		// Every position starts unchecked whenever the list is replaced, and no key outlives it.
		isCheckMap.clear();
		for (int i = 0; i < this.list.size(); i++) {
			isCheckMap.put(i, false);
		}
	}

}
