/*
 * Edits one defend scene (its name, weekday flags, start and end times, siren and message flags,
 * chosen music and devices) and hands it back to the calling screen. onCreate runs init, which
 * reads the scene from the intent and seeds map and tempMap with separate copies of its devices.
 * It then runs setData, which loads every device on a background thread and passes the result to
 * the main thread through handler message 1, and finally addListener. Device picks and adapter
 * callbacks change tempMap, which is mirrored into selectList, the list the expandable adapter
 * shows. On save, getFinalMap diffs tempMap against map, tags each entry 14, 15 or 16, and
 * finishes with RESULT_OK.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.activity.remote.AirConditionActivity;
import com.smart.activity.remote.DvdActivity;
import com.smart.activity.remote.ObtainColorActivity;
import com.smart.activity.remote.ObtainWarmActivity;
import com.smart.activity.remote.ProjectionActivity;
import com.smart.activity.remote.TvActivity;
import com.smart.activity.remote.VoiceBoxActivity;
import com.smart.adapter.MyExpandableAdapter;
import com.smart.adapter.SelectDeviceAdapter;
import com.smart.adapter.SelectMusicAdapter;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.Music;
import com.smart.entity.SimpleDevice;
import com.smart.entity.SimpleMusic;
import com.smart.interfaces.SendMsg;
import com.smart.view.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 布防场景编辑界面
 * */
@SuppressLint({ "UseSparseArrays", "HandlerLeak", "InflateParams" })
public class EditDefendActivity_1 extends BaseActivity implements SendMsg {

	/**
	 * 添加音乐或者设备
	 */
	@ViewInject(R.id.top_right)
	TextView addDevice;

	// Every device from the database, minus type 604, filled on the background thread in setData;
	// stays null until that thread has run.
	List<SimpleDevice> allList;
	MyExpandableAdapter meAdapter;
	// Keyed by device id: map is the baseline loaded from the scene, tempMap is the working set
	// the user edits, and finalMap holds only the differences built in getFinalMap.
	HashMap<Integer, SimpleDevice> map, finalMap, tempMap;
	SelectDeviceAdapter selectAdapter;
	// The same list object is passed to meAdapter as its device group, so it is cleared and
	// refilled in place rather than replaced, which keeps the adapter pointing at current data.
	List<SimpleDevice> selectList;
	Context context;

	@ViewInject(R.id.et_name)
	private ClearEditText et_name;

	@ViewInject(R.id.elv_select)
	ExpandableListView lv;

	@ViewInject(R.id.top_center)
	private TextView topInfo;
	@ViewInject(R.id.btn_save)
	private Button btnSave;
	DbUtils db;

	// The scene being edited; init replaces it with a new Defend when the intent carries none, and
	// getFinalMap writes every edited field back onto it.
	Defend defend;
	List<SimpleMusic> musics;

	@ViewInject(R.id.ll_day_select)
	private LinearLayout ll_day_select;
	@ViewInject(R.id.tv_timestart)
	private TextView tv_timestart;
	@ViewInject(R.id.tv_timend)
	private TextView tv_timend;

	@ViewInject(R.id.cb_warning)
	CheckBox cbWarning;
	@ViewInject(R.id.cb_message)
	CheckBox cbMessage;

	private PopupWindow pop;
	private LinearLayout sd;
	private LinearLayout fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_defend);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	// 0/1 flags mirrored from cbMessage and cbWarning and copied onto the scene at save.
	private int message;
	private int siren;

	// Code 0 refreshes the device group, 1 builds or refills the device picker adapter once
	// allList is loaded, and 2 pushes the current musics into the expandable adapter.
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				meAdapter.notifyDataSetChanged();
				break;
			case 1:
				if (selectAdapter == null) {
					selectAdapter = new SelectDeviceAdapter(allList, context);
				} else {
					selectAdapter.setList(allList);
				}
				break;
			case 2:
				meAdapter.setMusic(musics);
				meAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	// Seven 0/1 flags in the order of the labels in daySelecter, starting with 日; 1 means the day
	// is selected.
	private int[] weeks;

	// Adds one equal-width cell per day to ll_day_select, tagged with its index, and highlights
	// the days set to 1. A null array or one whose length is not seven is replaced by seven zeros.
	// Otherwise the field holds the caller's own array, so later toggles change that array
	// directly.
	@SuppressWarnings("deprecation")
	public void daySelecter(int[] weeks) {
		String[] strs = new String[] { "日", "一", "二", "三", "四", "五", "六" };
		this.weeks = weeks;
		if (this.weeks == null || this.weeks.length != 7) {
			this.weeks = new int[7];
		}
		for (int i = 0; i < strs.length; i++) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.widget_view_day, null);
			v.setTag(i);

			TextView tv_weekday = (TextView) v.findViewById(R.id.tv_weekday);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			v.setLayoutParams(lp);

			tv_weekday.setText(strs[i]);
			ll_day_select.addView(v);
			if (this.weeks[i] == 1) {
				tv_weekday.setTextColor(Color.WHITE);
				tv_weekday.setBackgroundResource(R.drawable.week_bg);
			}
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeState(v);
				}
			});
		}
	}

	// Flips the flag at the cell's tag and restyles it; e.g. weeks[3] == 0 becomes 1 with white
	// text on week_bg. The label must be the cell's first child, as the cast assumes.
	public void changeState(View v) {
		LinearLayout ll = (LinearLayout) v;
		TextView tv = (TextView) ll.getChildAt(0);
		int tag = (Integer) v.getTag();
		int flag = weeks[tag];
		if (flag == 1) {
			tv.setTextColor(0xff999999);
			tv.setBackgroundResource(R.drawable.week_bg0);
			weeks[tag] = 0;
		} else {
			tv.setTextColor(0xffffffff);
			tv.setBackgroundResource(R.drawable.week_bg);
			weeks[tag] = 1;
		}
	}

	/**
	 * 添加音乐或设备的弹出菜单
	 * */
	@SuppressWarnings("deprecation")
	protected void createPopUpWindow(View view) {
		// The popup is built once and reused; its two items and their listeners are set up again
		// on every call, and it always opens under the top-right button.
		if (pop == null) {
			pop = new PopupWindow();
			pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);

			View v = LayoutInflater.from(this).inflate(R.layout.pop_layout,
					null);
			v.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			pop.setContentView(v);
			sd = (LinearLayout) v.findViewById(R.id.ll_sd);
			fm = (LinearLayout) v.findViewById(R.id.ll_fm);
		}

		sd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectMusic(v);
				pop.dismiss();
			}
		});
		fm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createDialog();
				pop.dismiss();
			}
		});

		pop.showAsDropDown(addDevice);
	}

	/**
	 * 选择音乐
	 */
	public void selectMusic(View view) {
		// The positive button replaces musics with the adapter's selection rather than merging
		// into it, then message 2 shows the result.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.less_ten_music);

		ListView v = (ListView) LayoutInflater.from(context).inflate(
				R.layout.widget_listview, null);

		List<Music> list = null;
		try {
			list = db.findAll(Music.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A database error or a null result leaves the picker with an empty list instead of
		// failing.
		if (list == null) {
			list = new ArrayList<Music>();
		}

		final SelectMusicAdapter adapter = new SelectMusicAdapter(list, context);

		v.setAdapter(adapter);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(R.string.determine,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						musics = adapter.getSelectMusic();
						dialog.dismiss();
						handler.sendEmptyMessage(2);
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 99 is handled. did 0 means no device, and a device id not in tempMap is
		// ignored; otherwise fun and val are written onto the working copy in place.
		if (resultCode == 99) {
			int did = data.getIntExtra("did", 0);
			int fun = data.getIntExtra("fun", 0);
			int val = data.getIntExtra("val", 0);
			if (did != 0) {
				SimpleDevice sd = tempMap.get(did);
				if (sd != null) {
					sd.setFun(fun);
					sd.setVal(val);
				}
			}
		}
	}

	// Looks up the Device row whose device_id matches; returns null when there is no row or the
	// query fails, and skip then does nothing.
	public Device getDeviceType(SimpleDevice sd) {
		Device d = null;
		try {
			d = db.findFirst(Selector.from(Device.class).where(
					"device_id", "=", sd.getD_id()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return d;
	}

	// Device types without a case, and a device with no Device row, start nothing. The result comes
	// back under request code 100.
	public void skip(Device device, int val, int active) {
		Class<?> cls = null;
		if (device == null) {
			return;
		}
		switch (device.getDevice_type()) {
		case 300:
			cls = CurtainActivity.class;
			break;
		case 501:
			cls = DvdActivity.class;
			break;
		case 502:
			cls = VoiceBoxActivity.class;
			break;
		case 503:
			cls = ProjectionActivity.class;
			break;
		case 504:
			cls = TvActivity.class;
			break;
		case 505:
			cls = AirConditionActivity.class;
			break;
		case 701:// 色温灯
			cls = ObtainWarmActivity.class;
			break;
		case 702:// rgb灯
			cls = ObtainColorActivity.class;
			break;
		default:
			break;
		}
		// The caller passes the device's fun as active, so the remote screen receives both the
		// stored value and the function.
		if (cls != null) {
			Intent remote = new Intent(context, cls);
			Bundle bundle = new Bundle();
			bundle.putSerializable("device", device);
			bundle.putInt("val", val);
			bundle.putInt("active", active);
			remote.putExtras(bundle);
			startActivityForResult(remote, 100);
		}
	}

	@Override
	protected void addListener() {
		tv_timestart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePacker(tv_timestart);
			}
		});

		tv_timend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePacker(tv_timend);
			}
		});

		lv.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only children of group 1, the devices, react to a tap; music rows are consumed
				// without action, and a device opens its remote screen only when its state is 1.
				if (groupPosition == 1) {
					SimpleDevice sd = (SimpleDevice) meAdapter.getChild(
							groupPosition, childPosition);
					int state = sd.getD_state();
					if (state == 1) {// 得到设备类型
						Device d = getDeviceType(sd);
						skip(d, sd.getVal(), sd.getFun());
					}
				}
				return true;
			}
		});

		// init sets the checkboxes before these listeners exist, so siren and message are not
		// overwritten at start; they already hold the scene's values.
		cbWarning.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					siren = 1;
				} else {
					siren = 0;
				}
			}
		});

		cbMessage.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					message = 1;
				} else {
					message = 0;
				}
			}
		});

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank or whitespace-only name stops the save and shows a prompt.
				if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
					showToast(R.string.enter_name);
				} else {
					getFinalMap();
				}
			}
		});
		addDevice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createPopUpWindow(v);
			}
		});
	}

	private void createDialog() {
		// The picker exists once setData's load has been handled; until then the tap opens nothing.
		if (selectAdapter == null) {
			return;
		}
		// cleaMap and cleaSt run on the adapter before every showing of the dialog.
		selectAdapter.cleaMap();
		selectAdapter.cleaSt();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.device_list);

		ListView v = (ListView) LayoutInflater.from(context).inflate(
				R.layout.widget_listview, null);

		v.setAdapter(selectAdapter);

		builder.setView(v);
		builder.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectAdapter.cleaMap();
					}
				});

		builder.setPositiveButton(R.string.determine,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<Integer, SimpleDevice> selectmap = selectAdapter
								.getMap();
						// putAll overwrites entries with the same id, so picking a device that is
						// already added replaces its working copy, together with any fun or val
						// set on it earlier.
						tempMap.putAll(selectmap);
						serchCheck();
					}
				});
		builder.create().show();
	}

	@Override
	protected void clean() {
		map.clear();
		tempMap.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	/** 判断有没有已经添加 */
	private void serchCheck() {
		// Rebuilds selectList from tempMap on the main thread, where the list adapter reads both,
		// keeping one entry per device id, then posts message 0 to refresh the list.
		runOnUiThread(new Runnable() {
			public void run() {
				Iterator<Integer> iter = tempMap.keySet().iterator();
				selectList.clear();
				while (iter.hasNext()) {
					int key = iter.next();
					SimpleDevice device = tempMap.get(key);
					if (!isHave(selectList, device)) {
						selectList.add(tempMap.get(key));
					}
				}
				handler.sendEmptyMessage(0);
			};
		});
	}

	// Linear scan matching on device id only; it returns false for an empty list.
	public boolean isHave(List list, SimpleDevice device) {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			SimpleDevice de = (SimpleDevice) list.get(i);
			if (de.getD_id() == device.getD_id()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	protected void init() {
		db = DbUtils.create(this);
		context = this;
		selectList = new ArrayList<SimpleDevice>();
		ArrayList<String> names = new ArrayList<String>();
		names.add(getString(R.string.music));
		names.add(getString(R.string.device));

		meAdapter = new MyExpandableAdapter(musics, selectList, null, names,
				this, this);
		defend = getDefend();
		if (defend == null) {
			defend = new Defend();
			topInfo.setText(R.string.new_defand);
			daySelecter(null);
		} else {
			topInfo.setText(defend.getName());
			message = defend.getMessage();
			siren = defend.getSiren();
			cbMessage.setChecked(message == 0 ? false : true);
			cbWarning.setChecked(siren == 0 ? false : true);
			// Only five-character times such as "07:30" are shown; anything else is shown as
			// "00:00".
			tv_timend.setText(!TextUtils.isEmpty(defend.getTime_end())
					&& defend.getTime_end().length() == 5 ? defend
					.getTime_end() : "00:00");
			tv_timestart.setText(!TextUtils.isEmpty(defend.getTime_start())
					&& defend.getTime_start().length() == 5 ? defend
					.getTime_start() : "00:00");
			et_name.setText(defend.getName());
			daySelecter(defend.getWeeks());
		}
	}

	// Opens a 24-hour picker set to the current time and writes a zero-padded HH:mm value; e.g. 7
	// and 5 become "07:05".
	public void showTimePacker(final TextView tv) {
		TimePickerDialog time = new TimePickerDialog(this,
				new OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view,
							int hourOfDay, int minute) {
						String hour = "" + hourOfDay;
						String min = "" + minute;
						if (hourOfDay < 10) {
							hour = "0" + hourOfDay;
						}
						if (minute < 10) {
							min = "0" + minute;
						}
						tv.setText(hour + ":" + min);
					}
				}, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar
						.getInstance().get(Calendar.MINUTE), true);
		time.show();
	}

	@OnClick(value = { R.id.top_back })
	public void back(View v) {
		finish();
	}

	// The scene arrives under the Defend class name as the key. For each device, two SimpleDevice
	// objects are built from its id, state, name and type: one for map and one for tempMap, so
	// edits to the working copy never touch the baseline. selectList receives the scene's own
	// array elements, a third set of objects.
	private Defend getDefend() {
		Defend defend = (Defend) getIntent().getSerializableExtra(
				Defend.class.getName());
		map = new HashMap<Integer, SimpleDevice>();
		tempMap = new HashMap<Integer, SimpleDevice>();
		if (defend != null) {
			SimpleDevice[] sds = defend.getDevices();
			SimpleMusic[] ms = defend.getMusic();
			musics = new ArrayList<SimpleMusic>();
			if (ms != null) {
				for (SimpleMusic sm : ms) {
					musics.add(sm);
				}
			}
			handler.sendEmptyMessage(2);

			if (sds != null) {
				selectList.addAll(Arrays.asList(sds));

				for (int i = 0; i < sds.length; i++) {
					SimpleDevice sd = sds[i];
					SimpleDevice s = new SimpleDevice(sd.getD_id(),
							sd.getD_state(), sd.getD_name(),
							sd.getDevice_type());
					SimpleDevice s1 = new SimpleDevice(sd.getD_id(),
							sd.getD_state(), sd.getD_name(),
							sd.getDevice_type());
					map.put(sd.getD_id(), s);
					tempMap.put(sd.getD_id(), s1);
				}
				return defend;
			}
		}
		return defend;
	}

	@Override
	protected void setData() {
		lv.setAdapter(meAdapter);
		new Thread() {
			public void run() {
				allList = findAllDevice();
				if (allList == null) {
					allList = new ArrayList<SimpleDevice>();
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	// Curtains (type 300) get fun 35 and a val of 0 or 100 from their state. Devices whose Device
	// row has type 604 are removed. A DbException part-way through returns the list as processed
	// so far.
	public List findAllDevice() {
		List<SimpleDevice> list = null;
		try {
			list = db.findAll(SimpleDevice.class);
			if (list != null) {
				Iterator<SimpleDevice> deviceIter = list.iterator();
				while (deviceIter.hasNext()) {
					SimpleDevice mSimpleDevice = deviceIter.next();
					if (mSimpleDevice != null) {
						// 窗帘：打开时val为100，关闭时val为0
						if (mSimpleDevice.getDevice_type() == 300) {
							mSimpleDevice.setFun(35);
							if (mSimpleDevice.getD_state() == 0) {
								mSimpleDevice.setVal(0);
							} else {
								mSimpleDevice.setVal(100);
							}
						}
						Device device = db.findFirst(Selector.from(
								Device.class).where("device_id", "=",
								mSimpleDevice.getD_id()));
						if (device != null) {
							if (device.getDevice_type() == 604) {
								deviceIter.remove();
							}
						}
					}
				}
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 获取最终结果并返回 */
	private void getFinalMap() {
		if (finalMap == null) {
			finalMap = new HashMap<Integer, SimpleDevice>();
		} else {
			finalMap.clear();
		}
		Iterator<Integer> iter = tempMap.keySet().iterator();

		while (iter.hasNext()) {
			int key = iter.next();

			if (!map.containsKey(key)) {
				SimpleDevice sd = tempMap.get(key);
				sd.setOperation(14);
				finalMap.put(key, sd);
			} else {
				String str1 = map.get(key).toString();
				String str2 = tempMap.get(key).toString();
				if (!str1.equals(str2)) {
					tempMap.get(key).setOperation(16);
					finalMap.put(key, tempMap.get(key));
				}
			}
		}
		iter = map.keySet().iterator();
		while (iter.hasNext()) {
			int key = iter.next();

			if (!tempMap.containsKey(key)) {
				SimpleDevice sd = map.get(key);
				sd.setOperation(15);
				finalMap.put(key, sd);
			}
		}
		// With no music chosen, the scene gets an empty array rather than null.
		if (musics == null) {
			defend.setMusic(new SimpleMusic[] {});
		} else {
			SimpleMusic[] ms = new SimpleMusic[musics.size()];
			musics.toArray(ms);
			defend.setMusic(ms);
		}
		// Only entries present in finalMap take their state from the adapter's devices. Curtains
		// then get fun 35, with val forced to 0 when off and raised from 0 to 100 when on. Lights
		// (701, 702) get fun 1 if on with fun 0, and fun and val 0 when off.
		List<SimpleDevice> devices = meAdapter.getDevices();
		for (int i = 0; i < devices.size(); i++) {
			SimpleDevice sd = devices.get(i);
			if (finalMap.containsKey(sd.getD_id())) {
				SimpleDevice sde = finalMap.get(sd.getD_id());
				sde.setD_state(sd.getD_state());

				// 窗帘：fun为35，关闭时val为0，打开且val为0时val设为100
				if (sde.getDevice_type() == 300) {
					sde.setFun(35);
					if (sde.getD_state() == 1) {
						if (sde.getVal() == 0) {
							sde.setVal(100);
						}
					} else {
						sde.setVal(0);
					}
				} else if (sde.getDevice_type() == 701// 色温灯
						|| sde.getDevice_type() == 702) {// rgb灯
					if (sde.getD_state() == 1) {
						if (sde.getFun() == 0) {
							sde.setFun(1);
						}
					} else {
						sde.setFun(0);
						sde.setVal(0);
					}
				}
			}

		}
		Intent intent = new Intent(this, ManageDefendActivity.class);
		// The scene carries only finalMap's changed entries, not the full device set.
		defend.setDevices(finalMap);
		defend.setMessage(message);
		defend.setSiren(siren);
		defend.setWeeks(weeks);
		defend.setName(et_name.getText().toString().trim());
		defend.setTime_start(tv_timestart.getText().toString().trim());
		defend.setTime_end(tv_timend.getText().toString().trim());
		intent.putExtra(Defend.class.getName(), defend);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void msg(Object d, int active) {
		if (d instanceof SimpleDevice) {
			SimpleDevice device = (SimpleDevice) d;
			switch (active) {
			case 15:
				selectList.remove(device);
				tempMap.remove(device.getD_id());
				meAdapter.notifyDataSetChanged();
				break;
			case 16:
				System.out.println("state:" + device.getD_state());
				device.setOperation(16);
				tempMap.put(device.getD_id(), device);
				break;
			}
		} else {
			SimpleMusic sm = (SimpleMusic) d;
			if (active == 15) {
				musics.remove(sm);
				meAdapter.notifyDataSetChanged();
			}
		}
	}
}
