/*
 * Binds a flat list of SimpleDevice entries to rows with a name and an on/off switch. A switch
 * change is reported through SendMsg with code 16, and a tv_del click with code 15.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welladex.neuterVersion.R;
import com.smart.adapter.holder.Holder;
import com.smart.entity.SimpleDevice;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * @Type RelateDeviceAdapter.java
 * @Desc 关联设备列表
 */
@SuppressLint("InflateParams")
public class RelateDeviceAdapter extends Adapter {
	/**
	 * Raw list: getView casts each element to SimpleDevice, so any other element type fails when
	 * its row is bound.
	 */
	List  list;
	Context context;
	SendMsg send;
	/**
	 * @param list <br>
	 * 仅仅给SimpleDevice类型数据使用
	 * @param context 上下文对象
	 * @param send 回调
	 */
	public RelateDeviceAdapter(Context context,List list,SendMsg send) {
		this.context=context;
		// setList never stores null, so a null argument leaves an empty list and getCount returns
		// 0.
		setList(list);
		this.send=send;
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
		// Row ids are positions, not device ids.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final Holder h;
		if (v==null) {
			v=LayoutInflater.from(context).inflate(R.layout.item_list_device_state, null);
			h=new Holder();
			h.tvName=(TextView) v.findViewById(R.id.tv_name);
			h.ivIcon=(ImageView) v.findViewById(R.id.iv_icon);
			h.switchBtn=(ToggleButton) v.findViewById(R.id.switch_btn);
			h.tv1=(TextView) v.findViewById(R.id.tv_del);
			v.setTag(h);
		}else {
			h=(Holder) v.getTag();
		}
		final SimpleDevice device=(SimpleDevice)list.get(position);
		
		h.tvName.setText(device.getD_name());
		// Dropping the old listener before setChecked keeps a recycled row from firing the
		// previous device's listener, and sending a message for that device, while the new state
		// is applied.
		h.switchBtn.setOnCheckedChangeListener(null);
		h.switchBtn.setChecked(device.getD_state()!=0);
		h.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Updates the entity in place, 1 for on and 0 for off, before passing it to the
				// callback.
				device.setD_state(isChecked?1:0);
				
				send.msg(device, 16);
			}
		});
		h.tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send.msg(device, 15);
			}
		});
		return v;
	}
	
	void setIcoView(ImageView iv, int type) {
		switch (type) {
		case 100:
			iv.setImageResource(R.drawable.ic_light);
			break;
		case 300:
			iv.setImageResource(R.drawable.ic_curtain);
			break;
		case 503:
			iv.setImageResource(R.drawable.ic_projector);
			break;
		case 504:
			iv.setImageResource(R.drawable.ic_tv);
			break;
		case 505:
			iv.setImageResource(R.drawable.ic_aircondition);
			break;
		case 501:
			iv.setImageResource(R.drawable.ic_dvd);
			break;
		case 200:
			break;
		default:
			iv.setImageResource(R.drawable.ic_others);
			break;
		}
	}

	@Override
	public void setList(List list) {
		if (list!=null) {
			this.list=list;
		} else {
			this.list=new ArrayList();
		}
	}

}
