package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.activity.LoginActivity;
import com.smart.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面保存过的用户列表。点一行填入该用户，点删除按钮删除该用户。
 */
public class UserSelectAdapter extends BaseAdapter {

	private List<User> list;
	private Context ctx;

	public UserSelectAdapter(List<User> list, Context ctx) {
		setList(list);
		this.ctx = ctx;
	}

	public void setList(List<User> list) {
		this.list = list == null ? new ArrayList<User>() : list;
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
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.user_selecter_item_layout, null);
			h = new ViewHolder();
			h.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			h.del = convertView.findViewById(R.id.tv_del);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		final User user = list.get(position);
		h.tvName.setText(user.getUser_name());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoginActivity) ctx).userSelectorClick(user);
			}
		});
		h.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoginActivity) ctx).deleteUser(user);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		View del;
	}
}
