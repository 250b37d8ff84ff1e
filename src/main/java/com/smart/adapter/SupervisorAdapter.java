/*
 * Shows one kind of record, such as users, rooms, cameras, scenes, timers, defend entries or
 * contacts, as rows with a name, an icon and edit and delete buttons. The kind is read from the
 * class of the first element whenever setList runs and again when a row view is inflated, and
 * getView casts every element to that class, so the list must hold one kind only. Clicks on the
 * two buttons hand the row's object to the SendMsg callback with code 16 or 15.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.adapter.holder.Holder;
import com.smart.entity.Defend;
import com.smart.entity.IPCamera;
import com.smart.entity.Room;
import com.smart.entity.Scene;
import com.smart.entity.SysContacts;
import com.smart.entity.Timer;
import com.smart.entity.User;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑适配
 * 
 */
@SuppressLint("InflateParams")
public class SupervisorAdapter extends Adapter {
	List list;
	Context context;
	private SendMsg send;
	/**
	 * -1 stands for an empty or unrecognised list; getView's switch then matches no case, so the
	 * row shows an empty name and keeps the icon it already has.
	 */
	int type = -1;
	private static final int USER_TYPE = 0;
	private static final int ROOM_TYPE = 1;
	private static final int IPCAM_TYPE = 2;
	private static final int SCENE_TYPE = 3;
	private static final int TIMER_TYPE = 4;
	private static final int DEFEND_TYPE = 5;
	private static final int CAMERA_TYPE = 6;
	private static final int PHONENUM_TYPE = 7;
	int keyword;

	public SupervisorAdapter(List list, Context c, SendMsg send) {
		setList(list);
		this.context = c;
		this.send = send;
	}

	@Override
	public void setList(List list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList();
		}
		// Recomputed because a new list may hold a different kind; an empty list gives -1.
		type = getListType();
	}

	public List getList() {
		return this.list;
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
	 * 判断集合内元素类型
	 */
	private int getListType() {
		// Only the first element is checked; for example a list starting with a Room yields 1 for
		// every row.
		if (list != null && list.size() > 0) {
			Object obj = list.get(0);
			// The first matching instanceof in this order decides the kind.
			if (obj instanceof User) {
				return USER_TYPE;
			} else if (obj instanceof Scene) {
				return SCENE_TYPE;
			} else if (obj instanceof Timer) {
				return TIMER_TYPE;
			} else if (obj instanceof Room) {
				return ROOM_TYPE;
			} else if (obj instanceof IPCamera) {
				return IPCAM_TYPE;
			} else if (obj instanceof Defend) {
				return DEFEND_TYPE;
			} else if (obj instanceof IPCamera) {
				return CAMERA_TYPE;
			} else if (obj instanceof SysContacts) {
				return PHONENUM_TYPE;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder h;
		if (v == null) {
			h = new Holder();
			v = LayoutInflater.from(context).inflate(R.layout.item_list_iv_text, null);
			h.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
			h.tvName = (TextView) v.findViewById(R.id.tv_name);
			h.tv1 = (TextView) v.findViewById(R.id.tv_edit);
			h.tv2 = (TextView) v.findViewById(R.id.tv_del);
			v.setTag(h);
			// type is also refreshed when a new row view is inflated; recycled rows use the value
			// already stored.
			type = getListType();
		} else {
			h = (Holder) v.getTag();
		}
		final Object obj = list.get(position);
		String name = "";
		switch (type) {
		case USER_TYPE:// 显示用户
			name = ((User) obj).getUser_name();
			h.ivIcon.setImageResource(R.drawable.ic_user);
			break;
		case ROOM_TYPE:// 显示房间
			name = ((Room) obj).getRoom_name();
			h.ivIcon.setImageResource(R.drawable.ic_area);
			break;
		case IPCAM_TYPE:// 显示摄像机
			name = ((IPCamera) obj).getAlias();
			h.ivIcon.setImageResource(R.drawable.ic_camera);
			break;
		case SCENE_TYPE:// 显示场景
			name = ((Scene) obj).getName();
			h.ivIcon.setImageResource(R.drawable.ic_scene);
			break;
		case TIMER_TYPE:// 显示时间
			String time = ((Timer) obj).getTime();
			// Timer rows show the name, two spaces, then the time.
			name = ((Timer) obj).getName() + "  " + time;
			h.ivIcon.setImageResource(R.drawable.ic_clock);
			break;
		case DEFEND_TYPE:// 显示安防策略
			name = ((Defend) obj).getName();
			h.ivIcon.setImageResource(R.drawable.ic_defend);
			break;
		case CAMERA_TYPE:// 显示摄像头
			name = ((IPCamera) obj).getAlias();
			h.ivIcon.setImageResource(R.drawable.ic_camera);
			break;
		case PHONENUM_TYPE:// 显示电话簿
			// Contacts are shown by number, not by name.
			name = ((SysContacts) obj).getNumber();
			h.ivIcon.setImageResource(R.drawable.ic_phone);
			break;
		}
		h.tvName.setText(name);
		h.tv1.setVisibility(View.VISIBLE);
		h.tv2.setVisibility(View.VISIBLE);
		// Listeners are replaced on each bind so a recycled row sends the object at its current
		// position.
		h.tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit view sends the row's object with code 16.
				send.msg(obj, 16);
			}
		});
		h.tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete view sends the row's object with code 15.
				send.msg(obj, 15);
			}
		});
		return v;
	}
}
