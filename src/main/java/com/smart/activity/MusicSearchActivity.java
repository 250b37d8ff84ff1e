package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.smart.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲搜索。在保存的歌曲（音乐界面所用的默认数据库）中按歌名查找，点选后以 RESULT_OK 返回，
 * extra "musicName" 为歌名。
 */
public class MusicSearchActivity extends Activity {

	private EditText etInput;
	private ListView lvSearch;
	/** 保存的全部歌曲 */
	private List<Music> musics;
	/** 歌名包含输入内容的歌曲 */
	private List<Music> results = new ArrayList<Music>();
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_search_layout);
		etInput = (EditText) findViewById(R.id.et_input);
		lvSearch = (ListView) findViewById(R.id.lv_search);

		try {
			musics = DbUtils.create(this).findAll(Music.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (musics == null) {
			musics = new ArrayList<Music>();
		}
		adapter = new SearchAdapter();
		lvSearch.setAdapter(adapter);
		search("");

		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent data = new Intent();
				data.putExtra("musicName", results.get(position).getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * 筛选歌名包含 key 的歌曲，key 为空时显示全部
	 */
	private void search(String key) {
		results = new ArrayList<Music>();
		for (Music m : musics) {
			if (m.getName() != null && m.getName().contains(key)) {
				results.add(m);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvName;
			if (convertView == null) {
				convertView = LayoutInflater.from(MusicSearchActivity.this).inflate(
						R.layout.item_list_musicsearch, null);
				tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(tvName);
			} else {
				tvName = (TextView) convertView.getTag();
			}
			tvName.setText(results.get(position).getName());
			return convertView;
		}
	}
}
