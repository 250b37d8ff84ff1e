/*
 * Lists scene boards with a name, a type icon and edit and delete buttons, and passes button
 * clicks to the hosting SenceBoardActivity. The board array and the activity are static and shared
 * by every instance, so the constructor and setSbs replace them for all instances. Each row is
 * inflated fresh and its buttons are tagged with the row position; a click looks the board up in
 * the current static array by that tag and calls modifyScene or deletCommand on the activity.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.activity.SenceBoardActivity;
import com.smart.entity.SenceBoard;

public class SenceBoardAdapter extends BaseAdapter {

	/**
	 * Set by casting the Context given to the constructor, so that context must be a
	 * SenceBoardActivity or the cast throws.
	 */
	static SenceBoardActivity sba;

	/**
	 * Leaves the static array and activity as the last constructor or setSbs call set them.
	 */
	public SenceBoardAdapter() {

	}

	/**
	 * A null argument is stored as an empty array so getCount returns 0.
	 */
	private static SenceBoard[] sbs;

	public SenceBoardAdapter(SenceBoard[] sbs,Context con) {
		SenceBoardAdapter.sbs = (sbs == null ? new SenceBoard[0] : sbs);
		SenceBoardAdapter.sba = (SenceBoardActivity)con;
	}
	
	
	public static SenceBoard[] getSbs() {
		return sbs;
	}

	public void setSbs(SenceBoard[] sbs) {
		SenceBoardAdapter.sbs = (sbs == null ? new SenceBoard[0] : sbs);
	}

	@Override
	public int getCount() {
		return sbs.length;
	}

	@Override
	public Object getItem(int position) {
		return sbs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// 每次都重新创建行视图，使按钮的tag与当前位置一致
		mViewHolder = new ViewHolder();

		// Inflated with no parent, and the passed convertView is ignored, so every call costs a
		// fresh inflation.
		convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_list_iv_text, null);
		mViewHolder.setView(convertView, position);

		convertView.setTag(mViewHolder);
		// 为控件赋值

		mViewHolder.setValue(sbs[position]);

		return convertView;
	}

	static class ViewHolder {

		ImageView iv;

		TextView name, tv_del, tv_edit;

		public void setView(View convertView, int position) {

			iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			iv.setImageResource(R.drawable.ic_launcher);
			name = (TextView) convertView.findViewById(R.id.tv_name);

			tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			tv_del = (TextView) convertView.findViewById(R.id.tv_del);

			tv_edit.setVisibility(View.VISIBLE);
			tv_del.setVisibility(View.VISIBLE);

			tv_del.setTag(position);
			tv_edit.setTag(position);

			tv_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The index is resolved against the array at click time, so after setSbs the
					// same position refers to the new array's board.
					int tag = (Integer) v.getTag();
					SenceBoard sb = SenceBoardAdapter.getSbs()[tag];
					sba.modifyScene(sb);

				}
			});

			tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int tag = (Integer) v.getTag();
					SenceBoard sb = SenceBoardAdapter.getSbs()[tag];
					sba.deletCommand(sb);

				}
			});

		}
		/**
		 * A type equal to "device" gets the remote icon; any other type gets the scene icon.
		 */
		public void setValue(SenceBoard sb) {
			name.setText(sb.getName());
			//根据类型设置图标
			
			if(sb.getType().equals("device")){
				
				iv.setImageResource(R.drawable.ic_remote);
			}else{
				iv.setImageResource(R.drawable.ic_scene);
				
			}

		}

	}

}
