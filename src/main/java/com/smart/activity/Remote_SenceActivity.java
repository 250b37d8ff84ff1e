/*
 * An Android screen for creating or editing a remote board of fourteen key buttons, where each key
 * can be bound to a device action or to a scene. init loads labels, injects views, opens the local
 * database, reads an optional SenceBoard extra and registers the reply receiver, then sets titles
 * and wires the keys. Each key's ImageView tag holds its Small_Remote_Key, and the key type "-1"
 * marks an unassigned key. A long press picks a device or scene from the database. A tap shows the
 * key's binding with a cancel entry. Confirming gathers all tags and broadcasts a command with
 * active 14 (add) or 16 (modify), and the receiver closes the screen with RESULT_OK when the
 * matching reply reports Result 1.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.adapter.ActiveListAdapter;
import com.smart.adapter.DeviceListAdapter;
import com.smart.entity.BaseObj;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.entity.SenceBoard;
import com.smart.entity.Small_Remote_Key;
import com.smart.entity.UseScene;
import com.smart.utils.LayoutUtile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Remote_SenceActivity extends BaseActivity implements
		OnClickListener {
	@ViewInject(R.id.et_name)
	private EditText et_name;

	@ViewInject(R.id.iv_1)
	private ImageView iv_1;
	@ViewInject(R.id.iv_2)
	private ImageView iv_2;
	@ViewInject(R.id.iv_3)
	private ImageView iv_3;
	@ViewInject(R.id.iv_4)
	private ImageView iv_4;
	@ViewInject(R.id.iv_5)
	private ImageView iv_5;
	@ViewInject(R.id.iv_6)
	private ImageView iv_6;
	@ViewInject(R.id.iv_7)
	private ImageView iv_7;
	@ViewInject(R.id.iv_8)
	private ImageView iv_8;
	@ViewInject(R.id.iv_9)
	private ImageView iv_9;
	@ViewInject(R.id.iv_10)
	private ImageView iv_10;
	@ViewInject(R.id.iv_11)
	private ImageView iv_11;
	@ViewInject(R.id.iv_12)
	private ImageView iv_12;
	@ViewInject(R.id.iv_13)
	private ImageView iv_13;
	@ViewInject(R.id.iv_14)
	private ImageView iv_14;

	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_right)
	private TextView top_right;

	@ViewInject(R.id.tv_sure)
	private TextView tv_sure;

	/**
	 * Written into new boards only; nothing in this class reassigns it.
	 */
	private String type = "device";
	/**
	 * Null means add mode; otherwise it is the board passed in the intent extra "SenceBoard" and
	 * the screen edits it.
	 */
	private SenceBoard mSenceBoard;
	private SceneBoardReceiver sceneboardReceiver;
	private DbUtils db;
	private ProgressDialog pd;

	/**
	 * Filled by beSure with one entry per key, in the same order as ivs.
	 */
	Small_Remote_Key[] mSmall_Remote_Key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_sence_layout);
		init();
	}

	/**
	 * Slot i holds iv_(i+1) and lines up with index i of the board's fun array.
	 */
	private ImageView[] ivs = new ImageView[14];

	@Override
	protected void init() {
		// Resource labels replace the field defaults, and getActive and the action popup both map
		// states to and from these exact strings.
		Resources rs = getResources();
		onStr = rs.getString(R.string.remote_on);
		offStr = rs.getString(R.string.remote_off);
		stopStr = rs.getString(R.string.stop);
		// Injection must happen before setData and addListener, which both touch the injected
		// views.
		ViewUtils.inject(this);
		db = DbUtils.create(this);
		pd = new ProgressDialog(this);
		mSenceBoard = (SenceBoard) getIntent().getSerializableExtra(
				"SenceBoard");
		// Registered here so the receiver is already listening before beSure can send a command.
		register();
		setData();
		addListener();
	}

	@Override
	protected void setData() {
		// Add mode keeps the default confirm label; modify mode relabels it and pre-fills the name
		// field.
		if (mSenceBoard == null) {
			top_center.setText(R.string.add_remote);
			pd.setMessage(getString(R.string.adding_remote));
		} else {
			top_center.setText(R.string.modify_remote);
			tv_sure.setText(R.string.modify_sure);
			et_name.setText(mSenceBoard.getName());
			pd.setMessage(getString(R.string.modifying_remote));
		}
	}

	@Override
	@SuppressLint("UseValueOf")
	protected void addListener() {
		top_right.setVisibility(View.GONE);
		top_left.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		ivs[0] = iv_1;
		ivs[1] = iv_2;
		ivs[2] = iv_3;
		ivs[3] = iv_4;
		ivs[4] = iv_5;
		ivs[5] = iv_6;
		ivs[6] = iv_7;
		ivs[7] = iv_8;
		ivs[8] = iv_9;
		ivs[9] = iv_10;
		ivs[10] = iv_11;
		ivs[11] = iv_12;
		ivs[12] = iv_13;
		ivs[13] = iv_14;
		// Keys take the board's stored bindings when it has any; otherwise every key starts as the
		// "-1" placeholder.
		Small_Remote_Key[] ob = null;
		if (mSenceBoard != null) {
			ob = mSenceBoard.getFun();
		}
		for (int i = 0; i < ivs.length; i++) {
			ImageView iv = ivs[i];
			if (mSenceBoard == null || ob == null || ob.length <= 0
					|| ob[i] == null) {
				iv.setTag(new Small_Remote_Key(0, 0, "-1"));
			} else {
				Small_Remote_Key srk = ob[i];
				iv.setTag(srk);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeyInfo(v);
				}
			});
			// Returning true consumes the long press, so the tap handler does not also fire.
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeviceList((ImageView) v);
					return true;
				}
			});
		}

	}

	/**
	 * Does nothing for unassigned keys; for bound keys it pops a small menu below the key whose
	 * first row describes the binding, for example "Lamp,on", and whose second row clears it.
	 */
	public void showKeyInfo(View view) {
		Small_Remote_Key ob = (Small_Remote_Key) view.getTag();
		if (!ob.getKey_type().equals("-1")) {
			Small_Remote_Key srk = (Small_Remote_Key) view.getTag();
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundColor(Color.WHITE);

			TextView tv = new TextView(this);
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			tv.setTextColor(Color.WHITE);
			tv.setPadding(20, 20, 20, 20);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(Color.GRAY);
			String name;
			if (srk.getKey_type().equals("device")) {
				name = getDeviceName(srk.getD_id());
				// A device binding whose device is no longer in the database shows no popup at
				// all.
				if (TextUtils.isEmpty(name)) {
					return;
				}
				String activeName = getActive(srk.getD_state());
				tv.setText(name + "," + activeName);
			} else {
				name = getSceneName(srk.getD_id());
				tv.setText(name + "," + "情景");
			}
			ll.addView(tv);
			TextView tv1 = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = 2;
			tv1.setLayoutParams(lp);
			tv1.setTextColor(Color.WHITE);
			tv1.setPadding(20, 20, 20, 20);
			tv1.setBackgroundColor(Color.GRAY);
			tv1.setText(R.string.cancel);
			tv1.setGravity(Gravity.CENTER);
			ll.addView(tv1);
			pop_info = new PopupWindow(ll);
			pop_info.setWidth(LayoutUtile.sw / 4);
			pop_info.setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable together with focusable and outside-touchable lets a touch
			// outside the popup close it.
			pop_info.setBackgroundDrawable(new BitmapDrawable());
			pop_info.setFocusable(true);
			pop_info.setOutsideTouchable(true);
			pop_info.showAsDropDown(view, 0, 0);

			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop_info.dismiss();
				}
			});
			tv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unbinding only changes the tag; the board is not updated until the user
					// confirms.
					view.setTag(new Small_Remote_Key(0, 0, "-1"));
					pop_info.dismiss();
				}
			});
		}
	}

	/**
	 * 获取设备的状态文字
	 * 
	 * @param active
	 * @return
	 */
	public String getActive(int active) {
		// Inverse of the mapping in showActivePop: 0 gives off, 1 on, 2 stop, and any other state
		// an empty string.
		String activeName = "";
		switch (active) {
		case 0:
			activeName = offStr;
			break;
		case 1:
			activeName = onStr;
			break;
		case 2:
			activeName = stopStr;
			break;
		default:
			break;
		}
		return activeName;
	}

	/**
	 * Looks up the first UseScene whose scene_id equals id; a missing row or a database error
	 * yields an empty name.
	 */
	public String getSceneName(int id) {
		String name = "";
		UseScene mUseScene = null;
		try {
			mUseScene = db.findFirst(Selector.from(UseScene.class).where(
					"scene_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mUseScene != null) {
			name = mUseScene.getName();
		}
		return name;
	}

	/**
	 * 获取设备的名称
	 * 
	 * @param d_did
	 * @return
	 */
	public String getDeviceName(int d_did) {
		Device device = null;
		try {
			device = db.findFirst(Selector.from(Device.class).where(
					"device_id", "=", d_did));
		} catch (DbException e) {
			e.printStackTrace();
		}
		String name = "";
		if (device == null) {
			name = "";
		} else {
			// The switch has only a default branch, so every device type uses its stored device
			// name.
			int type = device.getDevice_type();
			switch (type) {
			default:
				name = device.getDevice_Name();
				break;
			}
		}
		return name;
	}

	/**
	 * Kept as a field so the item click listener can read the list it was built from.
	 */
	DeviceListAdapter adapter;

	/**
	 * 展示已有情景和设备的列表
	 * 
	 * @param v
	 */
	public void showDeviceList(ImageView v) {
		// The two queries are separate, so a failure in one leaves that list null while the other
		// still loads.
		List<Device> list = null;
		List<UseScene> scenes = null;
		try {
			list = db.findAll(Device.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			scenes = db.findAll(UseScene.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// LayoutUtile.groupList merges scenes and devices into one list of BaseObj, which the
		// click handler splits again by key type.
		List<BaseObj> bos = LayoutUtile.groupList(scenes, list);
		adapter = new DeviceListAdapter();
		adapter.setList(bos);
		ListView listView = new ListView(this);
		// The list width wraps its content, while its height is a fixed 200 pixels.
		listView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				200));
		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(adapter);

		// Closes any earlier picker so only one is open at a time.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		pop = new PopupWindow(listView);
		pop.setWidth(LayoutUtile.sw / 3);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.showAsDropDown(v, 0, 0);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BaseObj bo = adapter.getList().get(position);
				// A scene binds at once with state 1 and type "scene", while a device opens a
				// second popup of actions anchored on the key. The picker closes either way.
				if (bo.getKey_type().equals("device")) {
					showActivePop((Device) bo, view, v);
				} else {
					UseScene sc = (UseScene) bo;
					Small_Remote_Key srk = new Small_Remote_Key(sc.getId(), 1,
							"scene");
					v.setTag(srk);
				}
				pop.dismiss();
			}
		});
	}

	PopupWindow pop;
	PopupWindow pop_active;
	PopupWindow pop_info;
	ActiveListAdapter alda;

	/**
	 * 显示设备对应的动作列表
	 * 
	 * @param device
	 * @param v
	 * @param key
	 */
	public void showActivePop(Device device, View v, final ImageView key) {
		// Captured as final so the action listener can build the key after this method returns.
		final int d_id = device.getDevice_id();
		alda = new ActiveListAdapter();
		// Devices of type 300 get a third stop action; all other types offer only on and off.
		if (device.getDevice_type() == 300) {
			String[] strs = new String[] { onStr, offStr, stopStr };
			alda.setStrs(strs);
		} else {
			String[] strs = new String[] { onStr, offStr };
			alda.setStrs(strs);
		}
		ListView listView = new ListView(this);
		listView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(alda);
		if (pop_active != null && pop_active.isShowing()) {
			pop_active.dismiss();
		}
		pop_active = new PopupWindow(listView);
		pop_active.setWidth(LayoutUtile.sw / 4);
		pop_active.setHeight(LayoutParams.WRAP_CONTENT);
		pop_active.setBackgroundDrawable(new BitmapDrawable());
		pop_active.setFocusable(true);
		pop_active.setOutsideTouchable(true);
		pop_active.showAsDropDown(key, 0, 0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the picked label back into a state: on is 1, off is 0 and stop is 2.
				// Picking stop on device 5, for example, tags the key with Small_Remote_Key(5, 2,
				// "device").
				String name = (String) alda.getItem(position);
				int d_state = 0;
				if (name.equals(onStr)) {
					d_state = 1;
				} else if (name.equals(offStr)) {
					d_state = 0;
				} else if (name.equals(stopStr)) {
					d_state = 2;
				}
				Small_Remote_Key srk = new Small_Remote_Key(d_id, d_state,
						"device");
				key.setTag(srk);
				pop_active.dismiss();
			}
		});

	}

	/**
	 * 注册广播接收者
	 */
	private void register() {
		sceneboardReceiver = new SceneBoardReceiver();
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps cannot reach it.
		IntentFilter filter = new IntentFilter("SceneBoardListReceiver");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sceneboardReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sceneboardReceiver, filter);
		}
	}

	@Override
	protected void clean() {

	}

	@Override
	protected void onDestroy() {
		// Balances the registration made in init.
		if (sceneboardReceiver != null) {
			unregisterReceiver(sceneboardReceiver);
		}

		super.onDestroy();
	}

	/**
	 * 发送创建或修改情景版的命令
	 * 
	 * @param active
	 * @param obj
	 */
	private void sendCMD(int active, Object obj) {
		// The command carries the fixed keyword 0x1900, the operation code from the caller and the
		// board as payload. setPackage keeps the broadcast inside this app, where a
		// "DataBroadcastReceiver" listener is expected to forward it.
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(0x1900);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	class SceneBoardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads Result and Active from the "json" extra; either one stays 0 if it cannot be
			// read.
			String jsonStr = intent.getStringExtra("json");
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int result = 0;
			int active = 0;
			try {
				result = json.getInt("Result");
				active = json.getInt("Active");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only replies to add (14) or modify (16) are handled, and other Active values are
			// ignored. Result 1 ends the screen with RESULT_OK, and any other result dismisses the
			// progress dialog and shows a failure toast.
			if (active == 14) {
				if (result == 1) {
					pd.dismiss();
					Remote_SenceActivity.this.setResult(Activity.RESULT_OK);
					finish();
				} else {
					pd.dismiss();
					showToast(R.string.operation_failed);
				}
			} else if (active == 16) {
				pd.dismiss();
				if (result == 1) {
					pd.dismiss();
					// Unlike the add branch, a successful modify also shows a success toast before
					// closing.
					showToast(R.string.successful_operation);
					Remote_SenceActivity.this.setResult(Activity.RESULT_OK);
					finish();
				} else {
					pd.dismiss();
					showToast(R.string.operation_failed);
				}
			}
		}
	}

	public void beSure() {
		String name = et_name.getText().toString();
		// An empty name stops here with a toast, so no progress dialog is shown and no command is
		// sent.
		if (!TextUtils.isEmpty(name)) {
			pd.show();
		} else {
			showToast(R.string.enter_name);
			return;
		}
		// Rebuilt on each confirm, so every key's current tag is captured, including bindings the
		// user cleared.
		mSmall_Remote_Key = new Small_Remote_Key[ivs.length];
		for (int i = 0; i < ivs.length; i++) {
			ImageView iv = ivs[i];
			Object ob = iv.getTag();
			if (ob.toString().equals("-1")) {
				mSmall_Remote_Key[i] = new Small_Remote_Key(0, 0, "-1");
			} else {
				mSmall_Remote_Key[i] = (Small_Remote_Key) iv.getTag();
			}
		}
		// Add sends a new board with remote id 0 and the fixed type. Modify updates the name and
		// keys on the board it was given, keeps its other fields and sends it with code 16.
		if (mSenceBoard == null) {
			SenceBoard sb_add = new SenceBoard();
			sb_add.setName(name);
			sb_add.setRemoteId(0);
			sb_add.setType(type);
			sb_add.setFun(mSmall_Remote_Key);
			sendCMD(14, sb_add);
		} else {
			mSenceBoard.setName(name);
			mSenceBoard.setFun(mSmall_Remote_Key);
			sendCMD(16, mSenceBoard);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the confirm and back views use this listener; the key images have their own
		// handlers.
		switch (v.getId()) {
		case R.id.tv_sure:
			beSure();
			break;
		case R.id.top_left:
			finish();
			break;
		}
	}

	/**
	 * Default labels, replaced by the resource strings in init.
	 */
	private String onStr = "开";
	private String offStr = "关";
	private String stopStr = "暂停";
}
