/*
 * Lets the user create or edit a scene board by binding each of four key slots to either a stored
 * scene or a device in an on, off or stop state. If the intent carries a SenceBoard, the screen
 * edits it; otherwise it builds a new one. Each slot's TextView keeps its binding as a
 * Small_Remote_Key in its tag. Tapping a slot opens a dropdown of scenes and devices read from the
 * local database, and picking a device opens a second dropdown of states. Confirming copies the
 * four tags into an array and broadcasts a command with active code 14 (add) or 16 (modify), and a
 * registered receiver waits for the matching reply to close the progress dialog and finish.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class FourActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.bt_1)
	private TextView bt_1;
	@ViewInject(R.id.bt_2)
	private TextView bt_2;
	@ViewInject(R.id.bt_3)
	private TextView bt_3;
	@ViewInject(R.id.bt_4)
	private TextView bt_4;

	/**
	 * Slot views in key order; index i here lines up with index i of the board's fun array, both
	 * when it is read and when it is written back.
	 */
	private TextView[] tvs = new TextView[4];

	@ViewInject(R.id.et_name)
	private ClearEditText et_name;
	@ViewInject(R.id.tv_sure)
	private TextView tv_sure;

	@ViewInject(R.id.top_left)
	private TextView top_left;// 返回
	@ViewInject(R.id.top_center)
	private TextView top_center;// 标题
	@ViewInject(R.id.top_right)
	private TextView top_right;// 隐藏

	private SenceBoard mSenceBoard;
	SenceBoard sb_add;
	SenceBoard sb_register;
	/**
	 * Per-slot keys loaded from the edited board, later overwritten by the slots' tags on confirm;
	 * a fresh four-entry array is used when there is no board or its array is empty.
	 */
	private Small_Remote_Key[] fun_old = null;
	private SceneBoardReceiver sceneboardReceiver;
	private ProgressDialog pd;
	/**
	 * Type stored on a newly added board.
	 */
	private String type = "scene";

	DeviceListAdapter adapter;
	ActiveListAdapter alda;
	PopupWindow pop;
	PopupWindow pop_active;
	// 数据库的引用
	private DbUtils db;
	/**
	 * Slot view whose dropdown is open; both popups write the choice into this view's text and
	 * tag.
	 */
	private TextView c_tv;
	/**
	 * Defaults that init replaces with localized strings; the state chooser shows these values and
	 * compares the picked item against them to decide the state.
	 */
	private String onStr = "开";
	private String offStr = "关";
	private String stopStr = "暂停";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_four);
		init();
	}

	@Override
	protected void init() {

		Resources rs = getResources();
		onStr = rs.getString(R.string.remote_on);
		offStr = rs.getString(R.string.remote_off);
		stopStr = rs.getString(R.string.stop);

		// Injection must run before setData and addListener, which use the annotated views.
		ViewUtils.inject(this);
		db = DbUtils.create(this);
		// Null means add mode; setData, addListener and beSure all branch on this.
		mSenceBoard = (SenceBoard) getIntent().getSerializableExtra(
				"SenceBoard");
		// Created before setData, which sets its message according to the mode.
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
			et_name.setText(mSenceBoard.getName());
		}
		top_right.setVisibility(View.GONE);
		register();
	}

	/**
	 * Listens on the action SceneBoardListReceiver, where replies to the add and modify commands
	 * arrive; clean unregisters it.
	 */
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
		tvs[2] = bt_3;
		tvs[3] = bt_4;

		// An empty fun array from the board is replaced by four empty slots so the loop below can
		// index it.
		if (mSenceBoard != null) {
			fun_old = mSenceBoard.getFun();
			if (fun_old.length == 0)
				fun_old = new Small_Remote_Key[tvs.length];
		} else
			fun_old = new Small_Remote_Key[tvs.length];

		for (int i = 0; i < tvs.length; i++) {
			TextView tv = tvs[i];
			// Every slot starts with the placeholder key (0, 0, "-1") for unbound, which beSure
			// sends as is for slots left unset.
			tv.setTag(new Small_Remote_Key(0, 0, "-1"));
			if (mSenceBoard != null && fun_old.length > 0
					&& fun_old[i] != null) {
				Small_Remote_Key srk = fun_old[i];
				// A device key shows its name plus a state: for example, state 0 gives the name
				// followed by the off text, and any other state the on text. Scene keys show only
				// the scene name.
				if (srk.getKey_type().equals("device")) {
					String name = getDeviceName(srk.getD_id());
					int state = srk.getD_state();
					String s = state == 0 ? offStr : onStr;
					tv.setText(name + "," + s);
				} else {
					String name = getSceneName(srk.getD_id());
					tv.setText(name);
				}
				// The stored key becomes the tag, so an untouched slot is sent back exactly as
				// loaded.
				tv.setTag(srk);
			} else
				tv.setTag(new Small_Remote_Key(0, 0, "-1"));

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					c_tv = (TextView) v;
					showSenceList();
				}
			});

		}
	}

	/**
	 * Finds the device by device_id; a database error or a missing row gives an empty string.
	 */
	public String getDeviceName(int id) {
		Device mDevice = null;
		try {
			mDevice = db.findFirst(Selector.from(Device.class).where(
					"device_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mDevice == null ? "" : mDevice.getDevice_Name();
	}

	/**
	 * Finds the scene by scene_id; a database error or a missing row gives an empty string.
	 */
	public String getSceneName(int id) {
		UseScene mUseScene = null;
		try {
			mUseScene = db.findFirst(Selector.from(UseScene.class).where(
					"scene_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mUseScene == null ? "" : mUseScene.getName();
	}

	/**
	 * Builds the dropdown for the slot in c_tv from all stored scenes passed through
	 * LayoutUtile.groupList, and shows nothing when the grouped list is null or empty.
	 */
	public void showSenceList() {
		List<UseScene> list = null;
		try {
			Log.d("所有的设备!!!!!!!!!", db.findAll(Device.class).toString());
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			list = db.findAll(UseScene.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		List<BaseObj> bos = LayoutUtile.groupList(list, null);

		if (bos == null || bos.size() == 0)
			return;
		// A slot that already shows text gets an extra cancel entry, a UseScene with id -1, which
		// clears the slot when chosen.
		if (!TextUtils.isEmpty(c_tv.getText().toString())) {
			UseScene us = new UseScene();
			us.setId(-1);
			us.setName(getString(R.string.cancel));

			bos.add(us);
		}

		adapter = new DeviceListAdapter();
		adapter.setList(bos);
		ListView listView = new ListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				200));

		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(adapter);

		// Any earlier dropdown is closed before the reference is replaced by a new one.
		if (pop != null && pop.isShowing())
			pop.dismiss();
		pop = new PopupWindow(listView);
		pop.setWidth(LayoutUtile.sw / 4);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with the focusable and outside-touchable flags lets a
		// touch outside the popup close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.showAsDropDown(c_tv, 0, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				BaseObj bo = adapter.getList().get(position);
				// Scene items bind directly with state 1; any other key type is treated as a
				// Device and opens the state chooser instead.
				if (bo.getKey_type().equals("scene")) {
					UseScene scene = (UseScene) bo;
					Small_Remote_Key srk = new Small_Remote_Key(scene.getId(),
							1, bo.getKey_type());
					if (scene.getId() != -1) {
						c_tv.setText(scene.getName());
						c_tv.setTag(srk);
					} else {

						c_tv.setText("");
						// Choosing cancel restores the unbound placeholder key and clears the
						// text.
						c_tv.setTag(new Small_Remote_Key(0, 0, "-1"));
					}
				} else {
					Device d = (Device) bo;
					showActivePop(d);
				}
				pop.dismiss();
			}
		});

	}

	/**
	 * Shows a state chooser under the current slot for the given device; device type 300 also
	 * offers the stop entry.
	 */
	public void showActivePop(final Device device) {
		final int d_id = device.getDevice_id();
		alda = new ActiveListAdapter();
		if (device.getDevice_type() == 300) {
			String[] strs = { onStr, offStr,stopStr };
			alda.setStrs(strs);
		} else {
			String[] strs = { onStr, offStr };
			alda.setStrs(strs);
		}
		ListView listView = new ListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(alda);
		if (pop_active != null && pop_active.isShowing())
			pop_active.dismiss();
		pop_active = new PopupWindow(listView);
		pop_active.setWidth(LayoutUtile.sw / 4);
		pop_active.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop_active.setBackgroundDrawable(new BitmapDrawable());
		pop_active.setFocusable(true);
		pop_active.setOutsideTouchable(true);
		pop_active.showAsDropDown(c_tv, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen text maps to a state: on gives 1, off 0 and stop 2. For example,
				// picking stop on a type 300 device with id 5 stores the key (5, 2, "device").
				String name = (String) alda.getItem(position);
				int d_state = 0;
				if (name.equals(onStr))
					d_state = 1;
				else if (name.equals(offStr))
					d_state = 0;
				else if (name.equals(stopStr))
					d_state = 2;
				Small_Remote_Key srk = new Small_Remote_Key(d_id, d_state,
						"device");

				c_tv.setTag(srk);
				c_tv.setText(device.getDevice_Name() + "," + name);
				pop_active.dismiss();
			}
		});
	}

	/**
	 * Calls PopupWindow's non-public setTouchModal through reflection; a null window is ignored
	 * and any reflection failure is only printed.
	 */
	public void setPopupWindowTouchModal(PopupWindow popupWindow,
			boolean touchModal) {
		if (null == popupWindow) {
			return;
		}
		Method method;
		try {
			method = PopupWindow.class.getDeclaredMethod("setTouchModal",
					new Class[] { boolean.class });
			method.setAccessible(true);
			method.invoke(popupWindow, new Object[] { touchModal });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void clean() {
		if (sceneboardReceiver != null)
			unregisterReceiver(sceneboardReceiver);
	}

	@Override
	protected void onDestroy() {
		clean();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			// The open dropdown is closed before saving or leaving.
			if (pop != null && pop.isShowing())
				pop.dismiss();
			beSure();
			break;
		case R.id.top_left:
			if (pop != null && pop.isShowing())
				pop.dismiss();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog first, then rejects an empty name by hiding the dialog again and
	 * showing a toast.
	 */
	public void beSure() {
		if (pd != null && !pd.isShowing())
			pd.show();
		String name = et_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			if (pd != null)
				pd.dismiss();
			showToast(R.string.enter_name);
			return;
		}
		if (fun_old == null)
			fun_old = new Small_Remote_Key[tvs.length];
		// Each slot's tag, whether a chosen key or the placeholder, is written into fun_old at the
		// same index.
		for (int i = 0; i < tvs.length; i++) {
			TextView tv = tvs[i];
			Small_Remote_Key srk = (Small_Remote_Key) tv.getTag();
			fun_old[i] = srk;
		}

		// Edit mode sends the updated board with code 16; add mode sends a new board with remote
		// id 0 and type scene with code 14. The dialog stays up until the receiver gets a reply.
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

	}

	/**
	 * Wraps the board in a CMDCode with keyword 0x1900 and the given active code, then broadcasts
	 * it within this app's package on the action DataBroadcastReceiver, with the command as the
	 * object extra.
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

	/**
	 * Handles only replies whose Active is 14 or 16: Result 1 sets RESULT_OK and finishes, while
	 * any other result shows a failure toast.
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
			// Result is read before Active, so if either field is missing, active stays 0 and the
			// reply matches neither code.
			int result = 0;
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
					FourActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.operation_failed);
				}
			} else if (active == 16) {
				pd.dismiss();
				if (result == 1) {

					showToast(R.string.successful_operation);
					FourActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.operation_failed);
				}
			}

		}

	}

}
