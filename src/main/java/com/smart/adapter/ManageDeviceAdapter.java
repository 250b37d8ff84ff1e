/*
 * Lists Device items for removal, with each row showing a type icon, the device name and a delete
 * text button. Pressing that button hands the row's Device to SendMsg.msg with command 15. The
 * adapter itself never removes anything from its list.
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
import com.smart.entity.Device;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除设备界面列表适配器
 * 
 *
 */

@SuppressLint("InflateParams")public class ManageDeviceAdapter extends Adapter{
	/**
	 * Never null, because setList swaps null for an empty ArrayList.
	 */
	List list;
	Context context;
	/**
	 * Type of the row bound last, set in getView.
	 */
	int type;
	private SendMsg send;
	public ManageDeviceAdapter(List<Device> list, Context c,SendMsg send) {
		setList(list);
		context = c;
		this.send = send;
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
	public View getView(int position, View v, ViewGroup parent) {
		// The holder is a local here, so each row's views are reached only through its tag.
		Holder h;
		if(v == null){
			v =	LayoutInflater.from(context).inflate(R.layout.item_list_iv_text, null);
			h = new Holder();
			h.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
			h.tvName = (TextView) v.findViewById(R.id.tv_name);
			h.tv1 = (TextView) v.findViewById(R.id.tv_del);
			v.setTag(h);
		}else{
			h = (Holder) v.getTag();
		}
		final Device device = (Device) list.get(position);
		type = device.getDevice_type();
		setIcoView(h.ivIcon, type);
		h.tvName.setText(device.getDevice_Name());
		// Visibility is set on every bind, so a recycled row always shows the delete button.
		h.tv1.setVisibility(View.VISIBLE);
		h.tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 15 is the command passed with the device; its effect is decided by the SendMsg
				// implementation.
				send.msg(device,15);
			}
		});
		return v;
	}

	/**
	 * Picks an icon by type alone. Lights always get their off image whatever the device state,
	 * and types not listed get ic_others_ele.
	 */
	void setIcoView(ImageView iv, int type) {
		switch (type) {
		case 501:
			iv.setImageResource(R.drawable.ic_dvd);
			break;
		case 503:
			iv.setImageResource(R.drawable.ic_projector);
			break;
		case 200:
			iv.setImageResource(R.drawable.left_menu_menjin);
			break;
		case 506:
			iv.setImageResource(R.drawable.ic_alarm_bell);
			break;
		case 604:
			iv.setImageResource(R.drawable.ic_infrared);
			break;
		case 505:
			iv.setImageResource(R.drawable.ic_aircondition);
			break;
		case 100:
			iv.setImageResource(R.drawable.light_off);
			break;
		case 701:
			iv.setImageResource(R.drawable.warm_light_off);
			break;
		case 702:
			iv.setImageResource(R.drawable.color_light_off);
			break;
		case 504:
			iv.setImageResource(R.drawable.ic_tv);
			break;
		case 300:
			iv.setImageResource(R.drawable.ic_curtain);
			break;
		case 301:
			iv.setImageResource(R.drawable.ic_rollingscreen);
			break;
		case 502:
			iv.setImageResource(R.drawable.yinxiang);
			break;
		default:
			iv.setImageResource(R.drawable.ic_others_ele);
			break;
		}
	}

	@Override
	public void setList(List list) {
		if(list == null){
			this.list = new ArrayList();
		}else{
			this.list = list;
		}
	}
}
