/*
 * Feeds a three-group expandable list from in-memory lists, keeping each switch's on/off value in
 * two maps keyed by entity id so that a toggled state outlives view recycling. On every count and
 * bind, device rows are pruned against the local database, dropping any whose name matches no
 * stored SimpleDevice. Clicks go out through SendMsg with code 16 for a switch change and 15 for
 * the tv_del view. getDevices and getDefend copy the map states back onto the entities before
 * handing the lists to callers.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.smart.adapter.holder.Holder;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.SimpleDevice;
import com.smart.entity.SimpleMusic;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组列表adapter<br>
 * 第0组为音乐，第1组为设备，第2组为安防
 */
@SuppressLint("InflateParams")
public class MyExpandableAdapter extends BaseExpandableListAdapter {
	Context context;
	List<SimpleMusic> music;
	List<SimpleDevice> devices;
	List<Defend> defend;
	/**
	 * Group titles. Its size alone sets the group count and getGroup indexes it directly, so it
	 * needs at least three entries for every kind of child to appear.
	 */
	ArrayList<String> list;
	SendMsg send;
	/**
	 * Created in the constructor from the context; queried on every count and bind of group 1.
	 */
	DbUtils db;
	/**
	 * Maps a device id to its switch state: 1 or 0 once a click sets it. It is seeded with the
	 * entity's own state the first time the row is bound.
	 */
	private Map<Integer, Integer> mMap_state;
	/**
	 * Same role as mMap_state, but keyed by alarm id for the entries in group 2.
	 */
	private Map<Integer, Integer> mMap_stateD;

	public MyExpandableAdapter() {
		super();
	}

	/**
	 * @param music 音乐数据
	 * @param selectList 勾选设备数据
	 * @param defend 安防数据
	 * @param list 分组名称
	 * @param send 接口回调
	 * @param context 上下文对象
	 */
	@SuppressLint("UseSparseArrays")
	public MyExpandableAdapter(List<SimpleMusic> music,
			List<SimpleDevice> selectList, List<Defend> defend,
			ArrayList<String> list, SendMsg send, Context context) {
		this.context = context;
		this.send = send;
		db = DbUtils.create(context);
		// Each setter swaps null for an empty list, so the size and get calls below never meet a
		// null list.
		setMusic(music);
		setList(list);
		setDefend(defend);
		setDevice(selectList);
		
		if (mMap_state == null) {
			mMap_state = new HashMap<Integer, Integer>();
		}
		if (mMap_stateD == null) {
			mMap_stateD = new HashMap<Integer, Integer>();
		}
	}

	public void setMusic(List<SimpleMusic> music) {
		if (music != null) {
			this.music = music;
		} else {
			this.music = new ArrayList<SimpleMusic>();
		}
	}

	public void setDevice(List<SimpleDevice> device) {
		if (device != null) {
			this.devices = device;
		} else {
			this.devices = new ArrayList<SimpleDevice>();
		}
	}

	public void setList(ArrayList<String> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<String>();
		}
	}
	
	public void setDefend(List<Defend> list) {
		if (list != null) {
			this.defend = list;
		} else {
			this.defend = new ArrayList<Defend>();
		}
	}
	
	/**
	 * Writes each saved state onto the matching device and returns the same list object; devices
	 * with no entry keep their own state. Example: with map {5=1}, a device with id 5 and state 0
	 * ends with state 1.
	 */
	public List<SimpleDevice> getDevices() {
		if (mMap_state == null||mMap_state.size()==0) {
			return devices;
		} else {
			for (int i = 0; i < devices.size(); i++) {
				SimpleDevice sd = devices.get(i);
				if (sd != null
						&& mMap_state.containsKey(sd.getD_id())) {
					int state = mMap_state.get(sd.getD_id());
					sd.setD_state(state);
				}
			}
			return devices;
		}
	}
	
	/**
	 * Same write-back as getDevices, but keyed by alarm id and applied through setState.
	 */
	public List<Defend> getDefend() {
		if (mMap_stateD == null||mMap_stateD.size()==0) {
			return defend;
		} else {
			for (int i = 0; i < defend.size(); i++) {
				Defend sd = defend.get(i);
				if (sd != null
						&& mMap_stateD.containsKey(sd.getAlarm_id())) {
					int state = mMap_stateD.get(sd.getAlarm_id());
					sd.setState(state);
				}
			}
			return defend;
		}
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any group index other than 0, 1 or 2 reports no children.
		int size = 0;
		if (groupPosition == 0) {
			size = music.size();
		} else if (groupPosition == 1) {
				// Prunes the shared devices list in place before counting, so the count matches
				// the list getChildView indexes. On a DbException the list stays unpruned and is
				// counted as it stands.
				try {
					List<String> name=new ArrayList<String>();
					List<SimpleDevice> storedDevices = db.findAll(SimpleDevice.class);
					for (int i = 0; i < storedDevices.size(); i++) {
						name.add(storedDevices.get(i).getD_name());
					}
					Log.d("所有的设备名字", name.toString());
					Log.d("所有的devices", devices.toString());
					// Stepping i back after a removal retests the slot the next item shifted into.
					// For [A, B, C] with B unstored, B is removed at i=1 and C is then tested at
					// i=1.
					for (int i = 0; i < devices.size(); i++) {
						if (!name.contains(devices.get(i).getD_name())) {
							devices.remove(devices.get(i));
							i--;
						}
					}
				} catch (DbException e) {
				}
				Log.d("去除安防后的devices", devices.toString());
				size = devices.size();
		} else if (groupPosition ==2) {
			size = defend.size();
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object o = null;
		if (groupPosition == 0) {
			o = music.get(childPosition);
		} else if (groupPosition == 1) {
			// Copies the saved switch state onto the device, so callers of getChild see the
			// toggled value.
			SimpleDevice device = devices.get(childPosition);
			o = device;
			if (mMap_state != null && o != null) {
				device.setD_state(mMap_state
						.get(device.getD_id()));
			}
		}else if (groupPosition == 2) {
			Defend de = defend.get(childPosition);
			if (mMap_stateD != null && de != null) {
				de.setState(mMap_stateD
						.get(de.getAlarm_id()));
			}
			o = de;
		}
		return o;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids come from the entities rather than from positions; a group above 2 yields 0.
		long id = 0;
		if (groupPosition == 0) {
			id = music.get(childPosition).getId();
		} else if (groupPosition == 1) {
			id = devices.get(childPosition).getD_id();
		}else if (groupPosition == 2) {
			id = defend.get(childPosition).getAlarm_id();
		}
		return id;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		Holder h = null;
		// Only a freshly inflated view gets a new Holder; a recycled view reuses the one in its
		// tag.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_group_item,
					null);
			h = new Holder();
			h.tvName=(TextView)v.findViewById(R.id.tv_class);
			h.ivIcon=(ImageView)v.findViewById(R.id.iv_arrows);
			v.setTag(h);
		}else {
			h = (Holder) v.getTag();
		}
		h.ivIcon.setVisibility(View.VISIBLE);
		h.tvName.setText(list.get(groupPosition));
		// The arrow points down while the group is expanded and right while it is collapsed.
		h.ivIcon.setBackgroundResource(isExpanded ? R.drawable.arrows_down
				: R.drawable.arrows_right);
		return v;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int gPosition, int cPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		System.out.println("gPosition:" + gPosition + " cPosition:" + cPosition
				+ " isLastChild:" + isLastChild);
		Holder h = null;
		View v = convertView;
		// All three child kinds share item_child_item and the same Holder fields, so a recycled
		// view may come from another group. For that reason each branch resets the visibility of
		// every view it uses.
		if (gPosition == 0) {
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.item_child_item, null);
				h = new Holder();
				h.tvName = (TextView) v.findViewById(R.id.tv_name);
				h.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
				h.switchBtn = (ToggleButton) v.findViewById(R.id.switch_btn);
				h.tv1 = (TextView) v.findViewById(R.id.tv_del);
				v.setTag(h);
			} else {
				h = (Holder) v.getTag();
			}
			// Music rows hide the icon and the switch. Only the tv_del view is live, and it
			// reports the track with code 15.
			h.ivIcon.setVisibility(View.GONE);
			final SimpleMusic m = music.get(cPosition);
			h.tvName.setText(m.getName());
			h.switchBtn.setVisibility(View.GONE);
			h.tv1.setVisibility(View.VISIBLE);
			h.tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send.msg(m, 15);
				}
			});
		}else if (gPosition == 1) {
			// Repeats the pruning from getChildrenCount, so cPosition indexes the same filtered
			// list the count was based on.
			try {
				List<String> name=new ArrayList<String>();
				List<SimpleDevice> storedDevices = db.findAll(SimpleDevice.class);
				for (int i = 0; i < storedDevices.size(); i++) {
					name.add(storedDevices.get(i).getD_name());
				}
				for (int i = 0; i < devices.size(); i++) {
					if (!name.contains(devices.get(i).getD_name())) {
						devices.remove(devices.get(i));
						i--;
					}
				}
			} catch (DbException e) {
			}
			final SimpleDevice device = devices.get(cPosition);
			Log.d("", "传到Adapter设备数据"+devices.toString());
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.item_child_item, null);
				h = new Holder();
				h.tvName = (TextView) v.findViewById(R.id.tv_name);
				h.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
				h.switchBtn = (ToggleButton) v.findViewById(R.id.switch_btn);
				h.tv1 = (TextView) v.findViewById(R.id.tv_del);
				System.out.println("view==null");
				// Seeds the map on first inflation; the check below then finds this entry and
				// applies it back.
				mMap_state.put(device.getD_id(), device.getD_state());
				v.setTag(h);
			} else {
				h = (Holder) v.getTag();
			}
			int did = device.getD_id();
			// A stored state wins over the entity's field, so a switch flipped earlier shows as it
			// was left when the row scrolls back. A device seen for the first time is recorded
			// with its current state.
			boolean flag = mMap_state.containsKey(did);
			if (flag) {
				device.setD_state(mMap_state.get(did));
			} else {
				mMap_state.put(
						device.getD_id(), device.getD_state());
			}
			h.switchBtn.setChecked(device.getD_state() != 0);
			did = device.getD_state();
			System.out.println("did:" + did);
			// Loads device_type, and device_state, from the Device row with the same id, so the
			// icon chosen next follows the stored type.
			getDeviceType(device);
			setIcoView(h.ivIcon, device.getDevice_type());
			h.tvName.setText(device.getD_name());
			h.ivIcon.setVisibility(View.VISIBLE); // a recycled music row has it hidden
			h.switchBtn.setVisibility(View.VISIBLE);
			// The position is read back on click to fetch the device from the live list rather
			// than the one captured at bind time.
			h.switchBtn.setTag(cPosition);
			h.tv1.setVisibility(View.VISIBLE);
			h.switchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ToggleButton tb = (ToggleButton) v;
					boolean checked = tb.isChecked();
					tb.setChecked(checked);
					int cPos = (Integer) v.getTag();
					final SimpleDevice mDevice = devices.get(cPos);
					// The map is updated first and then copied to the entity, so getDevices and
					// later rebinds agree with what is sent.
					mMap_state.put(mDevice.getD_id(),
							checked ? 1 : 0);
					mDevice.setD_state(mMap_state.get(mDevice.getD_id()));
					// 窗帘类型同时设置开合值
					if (mDevice.getDevice_type() == 300) {
						mDevice.setVal(checked ? 100 : 0);
					}
					send.msg(mDevice, 16);
				}
			});
			h.tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the device captured when this row was bound, with code 15.
					send.msg(device, 15);
				}
			});
		}else if (gPosition == 2) {
			// Alarm rows follow the device branch but use mMap_stateD keyed by alarm id and a
			// fixed ic_defend icon, and they are not pruned against the database.
			final Defend device = defend.get(cPosition);
			Log.d("", "传到Adapter安防数据"+defend.toString());
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.item_child_item, null);
				h = new Holder();
				h.tvName = (TextView) v.findViewById(R.id.tv_name);
				h.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
				h.switchBtn = (ToggleButton) v.findViewById(R.id.switch_btn);
				h.tv1 = (TextView) v.findViewById(R.id.tv_del);
				System.out.println("view==null");
				mMap_stateD.put(device.getAlarm_id(), device.getState());
				v.setTag(h);
			} else {
				h = (Holder) v.getTag();
			}
			int did = device.getAlarm_id();
			boolean flag = mMap_stateD.containsKey(did);
			if (flag) {
				device.setState(mMap_stateD.get(did));
			} else {
				mMap_stateD.put(
						device.getAlarm_id(), device.getState());
			}
			h.switchBtn.setChecked(device.getState() != 0);
			did = device.getState();
			System.out.println("did:" + did);
			getDeviceTypeD(device, cPosition);
			h.ivIcon.setImageResource(R.drawable.ic_defend);
			h.tvName.setText(device.getName());
			h.ivIcon.setVisibility(View.VISIBLE); // a recycled music row has it hidden
			h.switchBtn.setVisibility(View.VISIBLE);
			h.switchBtn.setTag(cPosition);
			h.tv1.setVisibility(View.VISIBLE);
			h.switchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToggleButton tb = (ToggleButton) v;
					boolean checked = tb.isChecked();
					tb.setChecked(checked);
					int cPos = (Integer) v.getTag();
					final Defend mDevice = defend.get(cPos);
					mMap_stateD.put(mDevice.getAlarm_id(),
							checked ? 1 : 0);
					mDevice.setState(mMap_stateD.get(mDevice.getAlarm_id()));
					send.msg(mDevice, 16);
				}
			});
			h.tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send.msg(device, 15);
				}
			});
		}
		return v;
	}

	/**
	 * Fills state and type from the Device table row whose device_id equals the entry's d_id. When
	 * no row matches, the entry is left unchanged; a database error is only printed.
	 */
	public void getDeviceType(SimpleDevice sd) {
		try {
			Device device = db.findFirst(Selector.from(Device.class).where(
					"device_id", "=", sd.getD_id()));
			if (device != null) {
				sd.setD_state(device.getDevice_state());
				sd.setDevice_type(device.getDevice_type());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void getDeviceTypeD(Defend sd, int cp) {
		try {
			Defend device = defend.get(cp);
			if (device != null) {
				sd.setState(device.getState());
				sd.setType(device.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 void setIcoView(ImageView iv, int type) {
		// Any type not listed falls back to ic_others_ele.
		switch (type) {
		case 100:
			iv.setImageResource(R.drawable.light_off);
			break;
		case 200:
			iv.setImageResource(R.drawable.ic_menjin_close);
			break;
		case 300:
			iv.setImageResource(R.drawable.ic_curtain);
			break;
		case 301:
			iv.setImageResource(R.drawable.ic_rollingscreen);
			break;
		case 501:
			iv.setImageResource(R.drawable.ic_dvd);
			break;
		case 502:
			iv.setImageResource(R.drawable.yinxiang);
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
		case 506:
			iv.setImageResource(R.drawable.ic_alarm_bell);
			break;
		case 604:
			iv.setImageResource(R.drawable.ic_infrared);
			break;
		case 701:
			iv.setImageResource(R.drawable.warm_light_off);
			break;
		case 702:
			iv.setImageResource(R.drawable.color_light_off);
			break;
		default:
			iv.setImageResource(R.drawable.ic_others_ele);
			break;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns the list as held, without copying the mMap_state values onto it as getDevices does.
	 */
	public List<SimpleDevice> getDevi() {
		return devices;
	}
	
}
