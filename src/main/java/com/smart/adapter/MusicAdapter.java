package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.activity.MusicActivity;
import com.smart.activity.MusicActivityTwo;
import com.smart.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐界面的歌曲列表。每行显示歌名，行尾的删除按钮弹出所在界面的删除确认框。
 */
public class MusicAdapter extends BaseAdapter {

	private Context context;
	private List list;

	public MusicAdapter(Context context, List list) {
		this.context = context;
		setList(list);
	}

	public void setList(List list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Music>();
		}
	}

	public List getList() {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_music, null);
			h = new ViewHolder();
			h.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			h.del = convertView.findViewById(R.id.tv_del);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		final Music music = (Music) list.get(position);
		h.tvName.setText(music.getName());
		h.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof MusicActivity) {
					((MusicActivity) context).showDeleteDialog(music);
				} else if (context instanceof MusicActivityTwo) {
					((MusicActivityTwo) context).showDeleteDialog(music);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		View del;
	}
}
