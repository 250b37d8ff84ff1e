/*
 * Lets the user name a scene board and assign a scene or a device action to each of its two
 * buttons, then submits the board as a command broadcast and waits for a reply broadcast. init
 * loads the labels, injects views, opens the database and reads an optional SenceBoard extra;
 * setData picks add or modify mode and registers the reply receiver; addListener then fills each
 * button from the saved keys. Each button's tag holds its Small_Remote_Key, and the popups rewrite
 * the tag of the last tapped button. beSure copies the tags into fun_old and sends active 14 for a
 * new board or 16 for an edit, and the receiver finishes with RESULT_OK when the matching reply
 * reports success.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.smart.view.ClearEditText;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoActivity extends BaseActivity implements OnClickListener {
	DeviceListAdapter adapter;
	ActiveListAdapter alda;
	PopupWindow pop, pop_active;
	@ViewInject(R.id.bt_1)
	private TextView bt_1;
	@ViewInject(R.id.bt_2)
	private TextView bt_2;
	@ViewInject(R.id.et_name)
	private ClearEditText et_name;// 遥控板别名
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.tv_sure)
	private TextView tv_sure;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_right)
	private TextView top_right;

	private ProgressDialog pd;
	private SceneBoardReceiver sceneboardReceiver;
	private SenceBoard mSenceBoard;
	SenceBoard sb_register, sb_add;
	/**
	 * Index i of this array pairs with index i of fun_old in addListener and beSure.
	 */
	private TextView tvs[] = new TextView[2];// 几个按键 传感器除外
	/**
	 * Per-button key assignments: taken from the board being edited, or a fresh array of nulls,
	 * and overwritten from the button tags in beSure.
	 */
	private Small_Remote_Key fun_old[] = null;
	private DbUtils db;
	/**
	 * The button whose popup was opened last; both popups write the chosen label and key into this
	 * view.
	 */
	private TextView c_tv;
	/**
	 * Applied only to newly added boards; an edited board keeps its own type.
	 */
	private String type = "scene";

	/**
	 * These defaults are replaced in init by resource strings. showActivePop matches the tapped
	 * label against these same values, so they must be loaded before any popup opens.
	 */
	private String onStr = "开", offStr = "关", stopStr = "暂停";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two);
		init();
	}

	@Override
	protected void init() {
		Resources rs = getResources();
		onStr = rs.getString(R.string.remote_on);
		offStr = rs.getString(R.string.remote_off);
		stopStr = rs.getString(R.string.stop);

		ViewUtils.inject(this);
		db = DbUtils.create(this);
		// Null when adding a board; non-null switches setData, addListener and beSure into modify
		// mode.
		mSenceBoard = (SenceBoard) this.getIntent().getSerializableExtra(
				"SenceBoard");
		pd = new ProgressDialog(this);
		setData();
		addListener();
	}

	@Override
	protected void setData() {
		getScreenSize();
		if (mSenceBoard == null) {
			top_center.setText(R.string.add_senceboard);
			pd.setMessage(getString(R.string.adding_scenceboard));
		} else {
			tv_sure.setText(R.string.modify_sure);
			pd.setMessage(getString(R.string.modifying_scenceboard));
			top_center.setText(R.string.modify_senceboard);
			String name = mSenceBoard.getName();
			et_name.setText(name);
		}
		top_right.setVisibility(View.GONE);
		// The receiver stays registered until clean runs from onDestroy.
		register();
	}

	private void register() {
		sceneboardReceiver = new SceneBoardReceiver();
		IntentFilter filter = new IntentFilter("SceneBoardListReceiver");
		registerReceiver(sceneboardReceiver, filter);
	}

	@SuppressLint("UseValueOf")
	@Override
	protected void addListener() {
		tv_sure.setOnClickListener(this);
		top_left.setOnClickListener(this);

		tvs[0] = bt_1;
		tvs[1] = bt_2;

		if (mSenceBoard != null) {
			fun_old = mSenceBoard.getFun();
			// A board saved with no keys gets an array of nulls sized to the buttons, so every
			// button falls back to the placeholder tag.
			if (fun_old.length == 0) {
				fun_old = new Small_Remote_Key[tvs.length];
			}
		} else {
			fun_old = new Small_Remote_Key[tvs.length];
		}
		for (int i = 0; i < tvs.length; i++) {
			TextView tv = tvs[i];
			// The key (0, 0, "-1") marks an unassigned button; beSure sends it unchanged when
			// nothing is chosen.
			tv.setTag(new Small_Remote_Key(0, 0, "-1"));
			if (mSenceBoard != null && fun_old.length > 0 && fun_old[i] != null) {
				Small_Remote_Key srk = fun_old[i];
				// State 0 shows the off label and any other state shows the on label, so a saved
				// device key with state 2 displays as on.
				if (srk.getKey_type().equals("device")) {
					String name = getDeviceName(srk.getD_id());
					int state = srk.getD_state();
					String s = state == 0 ? offStr : onStr;
					tv.setText(name + "," + s);
				} else {
					// Any key type other than "device" is looked up as a scene id.
					String name = getSceneName(srk.getD_id());
					tv.setText(name);
				}
				tv.setTag(srk);
			} else {
				tv.setTag(new Small_Remote_Key(0, 0, "-1"));
			}
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					c_tv = (TextView) v;
					showSenceList();
				}
			});
		}
	}

	/**
	 * 根据d_id显示设备的名称
	 * 
	 * @param id
	 * @return
	 */
	public String getDeviceName(int id) {
		Device mDevice = null;
		try {
			mDevice = db.findFirst(Selector.from(Device.class).where(
					"device_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Returns an empty string when no row matches or the query throws, since the exception is
		// only printed and mDevice stays null.
		return mDevice == null ? "" : mDevice.getDevice_Name();
	}

	/**
	 * 根据d_id显示情景的名称
	 * 
	 * @param id
	 * @return
	 */
	public String getSceneName(int id) {
		UseScene mUseScene = null;
		try {
			mUseScene = db.findFirst(Selector.from(UseScene.class).where(
					"scene_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Same fallback as getDeviceName: an empty string for a missing row or a failed query.
		return mUseScene == null ? "" : mUseScene.getName();
	}

	/**
	 * 显示情景列表
	 */
	public void showSenceList() {
		List<UseScene> list = null;
		List<BaseObj> bos;
		try {
			// Debug logging only; a DbException here is printed and the popup still opens.
			Log.d("所有的设备!!!!!!!!!", db.findAll(Device.class).toString());
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		try {
			list = db.findAll(UseScene.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		bos = LayoutUtile.groupList(list, null);
		// When groupList yields nothing, no popup is shown and the tapped button keeps its value.
		if (bos == null || bos.size() == 0) {
		} else {
			// A cancel entry with id -1 is appended only when the button already shows a choice,
			// giving a way to clear it.
			if (!TextUtils.isEmpty(c_tv.getText().toString())) {
				UseScene us = new UseScene();
				us.setId(-1);
				us.setName(getString(R.string.cancel));
				bos.add(us);
			}
			adapter = new DeviceListAdapter();
			adapter.setList(bos);
			ListView listView = new ListView(this);
			listView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 200));
			listView.setBackgroundColor(Color.GRAY);
			listView.setAdapter(adapter);
			// Closes an earlier list so only one popup is open at a time.
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			pop = new PopupWindow(listView);
			// A quarter of LayoutUtile.sw, e.g. 270 when it is 1080.
			pop.setWidth(LayoutUtile.sw / 4);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable is what lets PopupWindow close on outside touches on older
			// Android releases.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.showAsDropDown(c_tv, 0, 0);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BaseObj bo = adapter.getList().get(position);
					// A scene entry becomes a key with state 1; the id -1 entry resets the button
					// to the placeholder. Any other entry is treated as a Device and opens the
					// action popup.
					if (bo.getKey_type().equals("scene")) {
						UseScene scene = (UseScene) bo;
						Small_Remote_Key srk = new Small_Remote_Key(
								scene.getId(), 1, bo.getKey_type());
						if (scene.getId() != -1) {
							c_tv.setText(scene.getName());
							c_tv.setTag(srk);
						} else {
							c_tv.setText("");
							c_tv.setTag(new Small_Remote_Key(0, 0, "-1"));
						}
					} else {
						// 显示设设备激活的界面
						Device d = (Device) bo;
						showActivePop(d);
					}
					// The list closes in every branch; a device choice continues in pop_active.
					pop.dismiss();
				}
			});
		}
	}

	/**
	 * 选择设备激活风格的时候弹出的pop
	 */
	public void showActivePop(final Device device) {
		final int d_id = device.getDevice_id();
		alda = new ActiveListAdapter();
		// Devices of type 300 get a third stop option.
		if (device.getDevice_type() == 300) {
			String[] strs = { onStr, offStr, stopStr };
			alda.setStrs(strs);
		} else {
			String[] strs = { onStr, offStr };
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
		pop_active.showAsDropDown(c_tv, 0, 0);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the tapped label back to a state: on gives 1, off 0, stop 2; an unmatched
				// label leaves 0.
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
				c_tv.setTag(srk);
				c_tv.setText(device.getDevice_Name() + "," + name);
				pop_active.dismiss();
			}
		});
	}

	/**
	 * Calls PopupWindow's non-public setTouchModal through reflection; a null window returns at
	 * once and any reflection failure is printed and ignored.
	 */
	public void setPopupWindowTouchModal(PopupWindow popupWindow,
			boolean touchModal) {
		if (null == popupWindow) {
			return;
		}
		Method method;
		try {
			method = PopupWindow.class.getDeclaredMethod("setTouchModal",
					boolean.class);
			method.setAccessible(true);
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void clean() {
		if (sceneboardReceiver != null) {
			// Pairs with register in setData.
			unregisterReceiver(sceneboardReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		clean();
		super.onDestroy();
	}

	/**
	 * Handles the reply to sendCMD. Only actives 14 (add) and 16 (modify) are acted on, and only
	 * those dismiss the progress dialog; Result 1 means success. An add closes silently with
	 * RESULT_OK, while a modify shows a success toast first.
	 */
	class SceneBoardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String jsonStr = intent.getStringExtra("json");
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// If the JSON lacks a field, the value stays 0: Result 0 counts as failure and Active
			// 0 matches neither branch.
			int result = 0;// 0-表示失败 1-成 功
			int active = 0;
			try {
				result = json.getInt("Result");
				active = json.getInt("Active");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (active == 14) {
				pd.dismiss();
				if (result == 1) {
					TwoActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.operation_failed);
				}
			} else if (active == 16) {// 采用修改情景的操作
				pd.dismiss();
				if (result == 1) {
					showToast(R.string.successful_operation);
					TwoActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.operation_failed);
				}
			}
		}
	}

	/**
	 * Shows the progress dialog before checking the name; an empty name dismisses it again and
	 * asks for a name without sending anything.
	 */
	public void beSure() {
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
		String name = et_name.getText().toString();
		if (!TextUtils.isEmpty(name)) {
			if (fun_old == null) {
				fun_old = new Small_Remote_Key[tvs.length];
			}
			for (int i = 0; i < tvs.length; i++) {
				TextView tv = tvs[i];
				Small_Remote_Key srk = (Small_Remote_Key) tv.getTag();
				// Every tag is a Small_Remote_Key, because addListener and both popups only ever
				// set that type.
				fun_old[i] = srk;
			}
			// An edit updates the board that was passed in and sends active 16; a new board gets
			// remoteId 0 and this screen's type and is sent with active 14.
			if (mSenceBoard != null) {
				mSenceBoard.setFun(fun_old);
				mSenceBoard.setName(name);
				sendCMD(16, mSenceBoard);
			} else {
				sb_add = new SenceBoard();
				sb_add.setName(name);
				sb_add.setRemoteId(0);
				sb_add.setType(type);
				sb_add.setFun(fun_old);
				sendCMD(14, sb_add);
			}
		} else {
			if (pd != null) {
				pd.dismiss();
			}
			showToast(R.string.enter_name);
		}
	}

	/**
	 * Wraps the board in a CMDCode with keyword 0x1900 and broadcasts it as
	 * "DataBroadcastReceiver", limited by setPackage to this app; the reply is expected on
	 * "SceneBoardListReceiver".
	 */
	private void sendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(0x1900);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	@Override
	public void onClick(View v) {
		// Both the confirm and back buttons close an open scene list first, so it does not remain
		// attached to a closing or submitting screen.
		switch (v.getId()) {
		case R.id.tv_sure:
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			beSure();
			break;
		case R.id.top_left:
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			finish();
			break;
		default:
			break;
		}
	}
}
