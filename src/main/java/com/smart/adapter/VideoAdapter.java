/*
 * Shows recorded video entries grouped under header strings in an expandable list. group holds the
 * header labels and childs holds one VideoObj array per group at the same index; the first
 * constructor sizes childs to the groups with every row null, and setChilds supplies the entries
 * later. Group headers show moth followed by the group label, with an arrow that reflects
 * expansion, and each child shows its index, file name, length and size with an icon chosen by
 * type.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.VideoObj;
import com.welladex.neuterVersion.R;
import com.smart.adapter.holder.Holder;

/**
 * 视频无感适配器
 *
 */
public class VideoAdapter extends BaseExpandableListAdapter {
	private String[] group;
	/**
	 * Row i belongs to group[i]; a null row counts as an empty group.
	 */
	private VideoObj[][] childs;
	private Context context;
	private String moth;

	/**
	 * 构造方法
	 * @param moth 月份
	 * @param group 分组数据
	 */
	public VideoAdapter(String moth, String[] group, Context context) {
		this.group = group;
		this.context = context;
		// Rows stay null until setChilds, so groups show no children at first; a null group array
		// throws here.
		childs = new VideoObj[group.length][];
		this.moth = moth;
	}
	/**
	 * Leaves group and childs null, so getGroupCount returns 0 until setGroup is called.
	 */
	public VideoAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 获取组别里的item
	 */
	public VideoObj[][] getChilds() {
		return childs;
	}

	/**
	 * 设置组别里的item
	 */
	public void setChilds(VideoObj[][] childs) {
		this.childs = childs;
	}

	public String[] getGroup() {
		return group;
	}

	public void setGroup(String[] group) {
		this.group = group;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		Holder h;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.video_child_layout, null);
			h = new Holder();
			h.tvName = (TextView) view.findViewById(R.id.tv_info);
			h.ivIcon = (ImageView) view.findViewById(R.id.iv_logo);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		VideoObj ov = childs[groupPosition][childPosition];
		// Types 1 and 2 get their own icons; any other type leaves the icon the view already has.
		if (ov.getType() == 1) {
			h.ivIcon.setImageResource(R.drawable.videoplan_logo);
		}
		if (ov.getType() == 2) {
			h.ivIcon.setImageResource(R.drawable.videoalarm_logo);
		}
		// Only the last path segment is shown, e.g. "a/b/c.mp4" gives "c.mp4"; split drops
		// trailing empty parts, so "a/b/" gives "b".
		String[] path = ov.getPath().split("/");
		String name = path[path.length-1];
		// Numbering starts at 0, so the first child reads "0、c.mp4", then on a new line its time
		// length followed by "s" and its file size followed by "kb".
		h.tvName.setText(childPosition + "、" + name + "\n    " + ov.getTimeLength() + "s   " + ov.getFileSize() + "kb");
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose row was never filled reports no children instead of failing.
		return childs[groupPosition] == null ? 0 : childs[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		Holder h;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_group_item, null);
			h = new Holder();
			h.tvName = (TextView) view.findViewById(R.id.tv_class);
			h.ivIcon = (ImageView) view.findViewById(R.id.iv_arrows);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		h.ivIcon.setVisibility(View.VISIBLE);
		h.tvName.setText(moth + group[groupPosition]);
		// Down arrow when expanded, right arrow when collapsed.
		h.ivIcon.setBackgroundResource(isExpanded ? R.drawable.arrows_down : R.drawable.arrows_right);
		return view;
	}

	@Override
	public boolean hasStableIds() {// 是否具有稳定的ID
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {// 子项是否可选中
		return true;
	}
}
