/*
 * Binds Room entries to icon-and-name rows whose look depends on keyword. In 5120 mode each row
 * shows edit and delete views that report the room through SendMsg with codes 16 and 15. In any
 * other mode those views are hidden and the icon is chosen by MyDbUtils.isExistRepeater for the
 * room id.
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
import com.smart.entity.Room;
import com.smart.interfaces.SendMsg;
import com.smart.model.MyDbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Type RoomAdapter
 * @Desc 房间列表
 */
@SuppressLint("InflateParams")
public class RoomAdapter extends Adapter {
	List list;
	private SendMsg send;
	Context context;
	/**为5120时显示编辑和删除按钮*/
	int keyword;

	public RoomAdapter(List list,Context c,SendMsg send,int keyword) {
		setList(list);
		context=c;
		this.send=send;
		this.keyword=keyword;
	}

	@Override
	public void setList(List list) {
		if (list!=null) {
			this.list=list;
		} else {
			this.list=new ArrayList();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int p) {
		return list.get(p);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public View getView(int p, View v, ViewGroup parent) {
		
		// Items are cast to Room, so the list must hold only Room objects.
		final Room room=(Room) getItem(p);
		Holder h;
		
		if (v==null) {
			h=new Holder();
			v=LayoutInflater.from(context).inflate(R.layout.item_list_iv_text, null);
			h.ivIcon=(ImageView) v.findViewById(R.id.iv_icon);
			// The icon size is set once per inflated view, and these layout-param values are in
			// pixels, not dp.
			ViewGroup.LayoutParams params=h.ivIcon.getLayoutParams();
			params.height=115;
			params.width=120;
			h.ivIcon.setLayoutParams(params);
			h.tvName=(TextView) v.findViewById(R.id.tv_name);
			h.tv1=(TextView) v.findViewById(R.id.tv_edit);
			h.tv2=(TextView) v.findViewById(R.id.tv_del);
			v.setTag(h);
		}else {
			h=(Holder) v.getTag();
		}
		h.tvName.setText(room.getRoom_name());
		if (keyword==5120) {
			h.ivIcon.setImageResource(R.drawable.ic_area);
			h.tv1.setVisibility(View.VISIBLE);
			h.tv2.setVisibility(View.VISIBLE);
			// Listeners are reset on every bind, so they capture the room now at this position,
			// not one left from a recycled row.
			h.tv1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					send.msg(room, 16);
				}
			});
			h.tv2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					send.msg(room, 15);
				}
			});
		}else {
			// A result of 1 selects ic_room_1; any other value gives ic_room.
			int flag = MyDbUtils.isExistRepeater(room.getRoom_id());
			h.ivIcon.setImageResource(flag == 1 ? R.drawable.ic_room_1
					: R.drawable.ic_room);
			// INVISIBLE keeps the space of both views in the row, so the name sits in the same
			// place in both modes.
			h.tv1.setVisibility(View.INVISIBLE);
			h.tv2.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}

}
