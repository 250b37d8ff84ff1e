/*
 * Screen for creating or editing a three-button scene board, where each button carries a
 * Small_Remote_Key tag saying what it triggers. The tags are filled from the board passed in the
 * "SenceBoard" intent extra, or default to the empty key (0, 0, "-1"). Tapping a button opens a
 * popup of stored devices, and the chosen entry rewrites that button's text and tag. Confirming
 * copies the three tags into the key array and broadcasts a CMDCode with keyword 6400: active 14
 * adds a board and 16 modifies one. A progress dialog stays up until SceneBoardReceiver,
 * registered in setData and unregistered in onDestroy, reads the reply's Result and Active, and
 * the screen finishes on success.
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
import com.smart.adapter.SwListAdapter;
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

public class SwActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_sure)
	private TextView tv_sure;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.bt_1)
	private TextView bt_1;
	@ViewInject(R.id.bt_2)
	private TextView bt_2;
	@ViewInject(R.id.bt_3)
	private TextView bt_3;
	@ViewInject(R.id.et_name)
	private ClearEditText et_name;
	private TextView c_tv;
	private DbUtils db;
	PopupWindow pop;
	PopupWindow pop_active;
	SwListAdapter adapter;
	List<BaseObj> bos;
	ActiveListAdapter alda;
	private SenceBoard mSenceBoard;
	SenceBoard sb_add;
	SenceBoard sb_register;
	/**
	 * The three assignable buttons, filled in addListener; slot i of the key array always follows
	 * tvs[i].
	 */
	private TextView[] tvs = new TextView[3];
	private SceneBoardReceiver sceneboardReceiver;
	private ProgressDialog pd;
	/**
	 * Key array sent with the board; in edit mode it starts as the board's own getFun() array, and
	 * beSure overwrites its entries from the button tags.
	 */
	private Small_Remote_Key[] fun_old = null;
	/**
	 * Type stamped onto a newly added board; the same "105" also marks a device key in the button
	 * tags.
	 */
	private String type = "105";
	private String onStr = "开";
	private String offStr = "关";
	private String stopStr = "暂停";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sw);
		ViewUtils.inject(this);
		top_right.setVisibility(View.GONE);
		init();
	}
	
	@Override
	protected void init() {
		Resources rs = this.getResources();
		onStr = rs.getString(R.string.remote_on);
		offStr = rs.getString(R.string.remote_off);
		stopStr = rs.getString(R.string.stop);
		ViewUtils.inject(this);
		// The database must exist before setData and addListener run, because addListener already
		// looks up device and scene names.
		db = DbUtils.create(this);
		mSenceBoard = (SenceBoard) this.getIntent().getSerializableExtra("SenceBoard");
		pd = new ProgressDialog(this);
		setData();
		addListener();
	}

	@Override
	protected void setData() {
		getScreenSize();
		// No board extra means add mode; otherwise the titles, progress text and name field come
		// from the board being modified.
		if(mSenceBoard==null) {
			top_center.setText(R.string.add_each_switch);
			pd.setMessage(getString(R.string.adding_scenceboard));
		} else {
			tv_sure.setText(R.string.modify_sure);
			pd.setMessage(getString(R.string.modifying_scenceboard));
			top_center.setText(R.string.modify_each_switch);
			et_name.setText(mSenceBoard.getName());
		}
		top_right.setVisibility(View.GONE);
		// The receiver registered here is removed again in clean(), which onDestroy calls.
		register();
	}

	private void register() {
		sceneboardReceiver = new SceneBoardReceiver();
		IntentFilter filter = new IntentFilter("SceneBoardListReceiver");
		registerReceiver(sceneboardReceiver, filter);
	}

	@Override
	@SuppressLint("UseValueOf")
	protected void addListener() {
		tv_sure.setOnClickListener(this);
		top_left.setOnClickListener(this);
		
		tvs[0] = bt_1;
		tvs[1] = bt_2;
		tvs[2] = bt_3;
		// An existing board with an empty key array gets a fresh three-slot array so every button
		// has a slot to fill.
		if(mSenceBoard!=null) {
			fun_old = mSenceBoard.getFun();
			if(fun_old.length == 0) {
				fun_old = new Small_Remote_Key[tvs.length];
			}
		}else {
			fun_old = new Small_Remote_Key[tvs.length];
		}
		
		
		for (int i = 0; i < tvs.length; i++) {
			TextView tv = tvs[i];
			// Each button starts with the empty key (0, 0, "-1"), which is what beSure sends for
			// an unassigned slot.
			tv.setTag(new Small_Remote_Key(0, 0, "-1"));
			if(mSenceBoard!=null&&fun_old.length>0&&fun_old[i]!=null) {
				Small_Remote_Key srk = fun_old[i];
				// Key type "105" marks a device; any other type is looked up as a scene, and an id
				// with no matching row shows an empty label.
				if(srk.getKey_type().equals("105")) {
					String name = getDeviceName(srk.getD_id());
					tv.setText(name);
				} else {
					String name = getSceneName(srk.getD_id());
					tv.setText(name);
				}
				tv.setTag(srk);
			}else {
				tv.setTag(new Small_Remote_Key(0, 0, "-1"));
			}
			
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					c_tv = (TextView) v;
					// Button taps open the picker only when an existing board is being edited; in
					// add mode they do nothing.
					if(mSenceBoard!=null&&fun_old.length>0) {
						showSenceList();
					}
				}
			});
		}
	}

	/**
	 * Returns the name of the first device with this id, or an empty string when none exists or
	 * the query fails.
	 */
	public String getDeviceName(int id) {
		Device mDevice = null;
		try {
			mDevice = db.findFirst(Selector.from(Device.class).where("device_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mDevice==null?"":mDevice.getDevice_Name();
	}
	public String getSceneName(int id) {
		UseScene mUseScene = null;
		try {
			 mUseScene = db.findFirst(Selector.from(UseScene.class).where("scene_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mUseScene==null?"":mUseScene.getName();
	}
	/**
	 * Builds the list from LayoutUtile.groupSwList over all devices and drops it below the tapped
	 * button; returns without a popup when the query fails or yields nothing.
	 */
	public void showSenceList() {
		try {
			Log.d("所有的设备!!!!!!!!!", db.findAll(Device.class).toString());
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			db.findAll(UseScene.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			bos = LayoutUtile.groupSwList(db.findAll(Device.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(bos==null||bos.size()==0)
			return;
		// A button that already shows a label gets an extra cancel entry with id -1, which the
		// click handler below uses to clear it.
		if(!TextUtils.isEmpty(c_tv.getText().toString())) {
			UseScene  us = new UseScene();
			us.setId(-1);
			us.setName(getString(R.string.cancel));
			bos.add(us);
		}
		adapter = new SwListAdapter();
		adapter.setList(bos);
		ListView listView = new ListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200));
		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(adapter);
		// Any earlier picker is closed first so only one is open at a time.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		pop = new PopupWindow(listView);
		// Width is a quarter of LayoutUtile.sw, e.g. 1080 gives 270.
		pop.setWidth(LayoutUtile.sw/4);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.showAsDropDown(c_tv, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					BaseObj bo = adapter.getList().get(position);
					// Any entry whose key type is not "scene" is treated as a Device.
					if(!bo.getKey_type().equals("scene")) {
						Device d = (Device) bo ;
						// Any button already labelled with the chosen device's name is cleared
						// first, so the name shows on one button at most.
						for (TextView tv : tvs) {
							if(tv.getText().equals(d.getDevice_Name())) {
								tv.setText("");
								tv.setTag(new Small_Remote_Key(0, 0, "-1"));
							}
						}
						
						c_tv.setText(d.getDevice_Name());
						// Device keys carry state -1 and type "105", while scene keys carry state
						// 1 and the scene's own key type.
						c_tv.setTag(new Small_Remote_Key(d.getDevice_id(),-1,"105"));
					}else {
						UseScene scene = (UseScene) bo;
						Small_Remote_Key srk = new Small_Remote_Key(scene.getId(), 1, bo.getKey_type()); 
						// Id -1 is the cancel row added above and resets the button to the empty
						// key.
						if(scene.getId()!=-1) {
						c_tv.setText(scene.getName());
						c_tv.setTag(srk);
						}else {
							c_tv.setText("");
							c_tv.setTag(new Small_Remote_Key(0, 0, "-1"));
						}
					}
					pop.dismiss();

			}
		});
	}

	
	/**
	 * Offers on and off, plus stop for device type 300, and tags the current button with key type
	 * "device" and state 1 for on, 0 for off or 2 for stop, labelling it "device name,choice".
	 */
	public void showActivePop(final Device device) {
		final int d_id = device.getDevice_id();
		alda = new ActiveListAdapter();
		if(device.getDevice_type() == 300) {
			String[] strs = new String[] { onStr,
				offStr ,stopStr};
			alda.setStrs(strs);
		} else {
			String[] strs = new String[] { onStr,
					offStr };
				alda.setStrs(strs);
		}
		ListView listView = new ListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(alda);
		if (pop_active != null && pop_active.isShowing()) {
			pop_active.dismiss();
		}
		pop_active = new PopupWindow(listView);
		pop_active.setWidth(LayoutUtile.sw/4);
		pop_active.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop_active.setBackgroundDrawable(new BitmapDrawable());
		pop_active.setFocusable(true);
		pop_active.setOutsideTouchable(true);
		pop_active.showAsDropDown(c_tv, 0, 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = (String) alda.getItem(position);
				int d_state = 0;
				if (name.equals(onStr)) {
					d_state = 1;
				} else if (name.equals(offStr)) {
					d_state = 0;
				} else if (name.equals(stopStr)) {
					d_state = 2;
				}
				Small_Remote_Key srk = new Small_Remote_Key(d_id, d_state,"device"); 
				c_tv.setTag(srk);
				c_tv.setText(device.getDevice_Name()+","+name);
				pop_active.dismiss();
			}
		});
	}
	// setTouchModal is hidden, so it is called through reflection
	public void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal){    
	    // A null window is ignored, and reflection failures are only printed.
	    if(null == popupWindow){    
	        return;    
	    }
	            
	    Method method;    
	    try {    
	        method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);    
	        method.setAccessible(true);    
	        method.invoke(popupWindow, touchModal);    
	    } catch (Exception e) {    
	        e.printStackTrace();    
	    }    
	}

	@Override
	protected void clean() {
		if (sceneboardReceiver != null) {
			unregisterReceiver(sceneboardReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		clean();
		super.onDestroy();
	}
	public void beSure() {
		// The dialog opens before the name is checked and is dismissed here only when the name is
		// empty; otherwise it stays up until SceneBoardReceiver handles the reply.
		if(pd!=null&&!pd.isShowing())
			pd.show();
		String name = et_name.getText().toString();
		if(!TextUtils.isEmpty(name)) {
			if(fun_old == null) {
				fun_old = new Small_Remote_Key[tvs.length];
			}
			// Each button's tag becomes the key for the same slot.
			for(int i = 0;i<tvs.length;i++) {
				TextView tv = tvs[i];
				Small_Remote_Key srk = (Small_Remote_Key) tv.getTag();
				fun_old[i] = srk;
			}
			// Editing sends the modified board with active 16; adding builds a new board with
			// remote id 0 and type "105" and sends active 14.
			if(mSenceBoard!=null) {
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
			if(pd!=null)
				pd.dismiss();
			showToast(R.string.enter_name);
		}
		
	}

	/**
	 * Wraps the payload in a CMDCode with keyword 6400 and broadcasts it as
	 * "DataBroadcastReceiver", limited to this app's package by setPackage.
	 */
	private void sendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(6400);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			if(pop!=null&&pop.isShowing()) {
				pop.dismiss();
			}
			beSure();
			break;
		case R.id.top_left:
			if(pop!=null&&pop.isShowing()) {
				pop.dismiss();
			}
			finish();
			break;
		default:
			break;

		}

	}
	/**
	 * Handles replies on "SceneBoardListReceiver": Active 14 answers an add and 16 a modify, and
	 * other values are ignored. Result 1 sets RESULT_OK and closes the screen, with a success
	 * toast for a modify; any other result keeps the screen open with a failure toast.
	 */
	class SceneBoardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String jsonStr = intent.getStringExtra("json");
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 // If either field cannot be read, active stays 0 and the reply matches no branch.
			 int result = 0;
			 int active = 0;
			try {
				result = json.getInt("Result");
				active = json.getInt("Active");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(active == 14) {
				pd.dismiss();
				if(result == 1) {
					SwActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.operation_failed);
				}
			} else if(active == 16) {
				pd.dismiss();
				if(result == 1) {
					showToast(R.string.successful_operation);
					SwActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.operation_failed);
				}
			}
		}
	}

}
