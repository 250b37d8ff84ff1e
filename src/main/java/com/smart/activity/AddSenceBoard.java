/*
 * Builds or edits a seven-key scene panel. Each key button carries a Small_Remote_Key as its view
 * tag, chosen from a popup that lists stored scenes and devices, with a second popup for a
 * device's on, off or pause state. On confirm, the tags are collected in button order and
 * broadcast as a CMDCode with keyword 6400: active 14 adds a new board and active 16 edits the one
 * passed in. A receiver registered in setData waits for the JSON reply with the same active code,
 * closes the progress dialog, and finishes with RESULT_OK when Result is 1.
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**添加情景面板(小型遥控器)
 * @ClassName AddSenceBoard
 */
public class AddSenceBoard extends BaseActivity implements View.OnClickListener{
	
	/**
	 * While editing, holds the board's stored keys padded to seven slots; beSure later overwrites
	 * each slot from the button tags and reuses the array as the outgoing key list.
	 */
	private Small_Remote_Key[] fun_old = null;//存储旧的情景面板键
	@ViewInject(R.id.bt_1) private TextView bt_1;
	@ViewInject(R.id.bt_2) private TextView bt_2;
	@ViewInject(R.id.bt_3) private TextView bt_3;
	@ViewInject(R.id.bt_4) private TextView bt_4;
	@ViewInject(R.id.bt_5) private TextView bt_5;
	@ViewInject(R.id.bt_6) private TextView bt_6;
	@ViewInject(R.id.bt_7) private TextView bt_7;
	@ViewInject(R.id.tv_sure) private TextView tv_sure;
	@ViewInject(R.id.top_center) private TextView top_center;
	@ViewInject(R.id.top_left) private TextView top_left;
	@ViewInject(R.id.top_right) private TextView top_right;
	@ViewInject(R.id.et_name) private ClearEditText et_name;//情景面板的名字
	/**
	 * Index i here is key slot i in fun_old and in the sent array, so the bt_1..bt_7 order set in
	 * addListener fixes the slot order.
	 */
	private TextView tvs[] = new TextView[7];//定义tv数组便于管理
	private DbUtils db;
	private ProgressDialog pd;
	/**
	 * These defaults are replaced by localized strings in init; the state popup maps a chosen
	 * label back to a state code by comparing it with these three, so they must stay distinct.
	 */
	private String onStr = "开";
	private String offStr = "关";
	private String stopStr = "暂停";
	private SceneBoardReceiver sceneboardReceiver;
	/** 当前点击的tv */
	private TextView c_tv;
	/** 情景面板类型 */
	private String type = "scene";
	DeviceListAdapter adapter;
	ActiveListAdapter alda;
	/**
	 * Read from the "SenceBoard" intent extra; non-null selects edit mode (titles, and active 16
	 * on confirm), null selects add mode (active 14).
	 */
	private SenceBoard mSenceBoard;//判断是不是修改情景面板，为空的话不是修改，否则反之。
	
	PopupWindow pop;
	PopupWindow pop_active;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_sceneboard);
		init();
	}

	@Override
	protected void init() {
		Resources rs = getResources();
		onStr = rs.getString(R.string.remote_on);
		offStr = rs.getString(R.string.remote_off);
		stopStr = rs.getString(R.string.stop);
		// Runs after setContentView, so the annotated views resolve from this layout; setData and
		// addListener below both read them, so this must come first.
		ViewUtils.inject(this);
		db = DbUtils.create(this);
		Intent intent = getIntent();
		mSenceBoard = (SenceBoard) intent.getSerializableExtra("SenceBoard");
		pd = new ProgressDialog(this);
		setData();
		addListener();
	}

	@Override
	protected void setData() {
		// Stores the screen width in LayoutUtile.sw, which both popups use to size themselves to a
		// quarter of the screen.
		getScreenSize();
		if(mSenceBoard == null){
			top_center.setText(R.string.add_senceboard);
			pd.setMessage(getString(R.string.adding_scenceboard));//点击完成后显示的信息
		}else{
			tv_sure.setText(R.string.modify_sure);
			pd.setMessage(getString(R.string.modifying_scenceboard));//点击完成后显示的信息
			top_center.setText(R.string.modify_senceboard);
			et_name.setText(mSenceBoard.getName());
		}
		top_right.setVisibility(View.GONE);
		register();
	}
	
	private void register() {
		sceneboardReceiver = new SceneBoardReceiver();
		// Replies to the add or edit command arrive on this action and are handled by
		// SceneBoardReceiver.
		IntentFilter filter = new IntentFilter("SceneBoardListReceiver");
		// 注册广播
		registerReceiver(sceneboardReceiver, filter);
	}

	@Override
	@SuppressLint("UseValueOf")
	protected void addListener() {
		tv_sure.setOnClickListener(this);
		top_left.setOnClickListener(this);
		tvs[0] = this.bt_1;
		tvs[1] = this.bt_2;
		tvs[2] = this.bt_3;
		tvs[3] = this.bt_4;
		tvs[4] = this.bt_5;
		tvs[5] = this.bt_6;
		tvs[6] = this.bt_7;
		
		if(mSenceBoard != null){
			fun_old = mSenceBoard.getFun();//修改情景面板只需再赋一次值就行
			// Pads a short stored key list so the loop below can index all seven buttons; a board
			// with 5 stored keys becomes 7 slots, the last two null.
			if(fun_old.length < tvs.length)fun_old = Arrays.copyOf(fun_old, tvs.length);
		}else{
			fun_old = new Small_Remote_Key[tvs.length];
		}
		
		
		for (int i=0;i<tvs.length;i++) {
			TextView tv = tvs[i];
			// Every button starts with the placeholder key (0, 0, "-1"), which marks an empty
			// slot; a stored key replaces it below.
			tv.setTag(new Small_Remote_Key(0, 0, "-1"));
			if(mSenceBoard != null && fun_old.length>0 && fun_old[i] != null){
				Small_Remote_Key srk = fun_old[i];
				if(srk.getKey_type().equals("device")){
					String name = getDeviceName(srk.getD_id());
					int state = srk.getD_state();
					// State 0 shows off, 2 shows pause, and any other value, such as 1, shows on,
					// matching the codes the state popup assigns.
					String s = state==0?offStr:state==2?stopStr:onStr;
					tv.setText(name + ","+s);
				}else{//场景
					String name = getSceneName(srk.getD_id());
					tv.setText(name);
				}
				tv.setTag(srk);
			}else{
				tv.setTag(new Small_Remote_Key(0, 0, "-1"));
			}
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Records which button opened the popup; both popup click handlers write the
					// chosen key and label to this view.
					c_tv = (TextView) v;
					showSenceList();
				}
			});
		}
	}
	/**
	 * Returns an empty string when no device row matches or the query fails, so the label then
	 * reads only ",on" or ",off".
	 */
	public String getDeviceName(int id){
		Device mDevice = null;
		try {
			mDevice = db.findFirst(
					Selector.from(Device.class).where("device_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mDevice==null?"": mDevice.getDevice_Name();
	}
	public String getSceneName(int id){
		UseScene mUseScene = null;
		try {
			mUseScene = db.findFirst(
					Selector.from(UseScene.class).where("scene_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mUseScene==null?"": mUseScene.getName();
	}
	
	public void showSenceList(){
		List<UseScene> list = null;
		List<Device> devices = null;
		try {
			devices = db.findAll(Device.class);
			Log.d("所有的设备!!!!!!!!!",String.valueOf(devices));
		} catch (DbException e2) {
			e2.printStackTrace();
		}
		try {
			list = db.findAll(UseScene.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// Scenes and devices are merged into one BaseObj list; when it is null or empty, no popup
		// is shown.
		List<BaseObj> bos = LayoutUtile.groupList(list,devices);
		
		if(bos == null || bos.size() == 0){
			return;
		}
		// A cancel entry with id -1 is appended only when the button already shows a label, so
		// only filled keys can be cleared.
		if(!TextUtils.isEmpty(c_tv.getText().toString())){
			UseScene us = new UseScene();
			us.setId(-1);
			us.setName(getString(R.string.cancel));
			bos.add(us);
		}
		adapter = new DeviceListAdapter();
		adapter.setList(bos);
		final ListView listView = new ListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 200));
		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(adapter);
		// Closes any popup still showing before the field is replaced, so no earlier popup is left
		// open without a reference.
		if (pop!=null&&pop.isShowing())
			pop.dismiss();
		pop = new PopupWindow(listView);
		pop.setWidth(LayoutUtile.sw/4);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with focusable and outside-touchable, lets a tap
		// outside close the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.showAsDropDown(c_tv, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BaseObj bo = adapter.getList().get(position);
				// Key type "scene" means the item is a UseScene; any other type is cast to Device
				// and goes on to the state popup.
				if(bo.getKey_type().equals("scene")){
					UseScene scene = (UseScene) bo;
					// A scene key always carries state 1; only device keys use 0, 1 or 2.
					Small_Remote_Key srk = new Small_Remote_Key(scene.getId(), 1, bo.getKey_type());
					if(scene.getId() != -1){
						c_tv.setText(scene.getName());
						c_tv.setTag(srk);
					}else{
						// The cancel entry resets the button to an empty label and the placeholder
						// key.
						c_tv.setText("");
						c_tv.setTag(new Small_Remote_Key(0, 0, "-1"));
					}
				}else{//设备
					Device d = (Device) bo;
					showActivePop(d);
				}
				// Runs for both branches; after a device choice, the state popup stays open
				// because it is a separate window anchored to c_tv.
				pop.dismiss();
			}
		});
	}
	public void showActivePop(final Device device){
		final int d_id = device.getDevice_id();
		alda = new ActiveListAdapter();
		// Device type 300 gets a third pause option; other types offer only on and off.
		if(device.getDevice_type()==300){//窗帘多一个暂停
			String[] strs = {onStr,offStr,stopStr};
			alda.setStrs(strs);
		}else{
			String[] strs = {onStr,offStr};
			alda.setStrs(strs);
		}
		ListView listView = new ListView(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(alda);
		if (pop_active!=null&&pop_active.isShowing())
			pop_active.dismiss();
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
				// Starts at 0, so a label matching none of the three strings is stored as off.
				int d_state = 0;
				if(name.equals(onStr)){
					d_state = 1;
				}else if(name.equals(offStr)){
					d_state = 0;
				}else if(name.equals(stopStr)){
					d_state = 2;
				}
				Small_Remote_Key srk = new Small_Remote_Key(d_id, d_state, "device");
				c_tv.setTag(srk);
				// Same "name,state" label format that addListener builds for stored keys.
				c_tv.setText(device.getDevice_Name()+","+name);
				pop_active.dismiss();
			}
		});
	}
	
	
	/**
	 * 接收情景面板添加/修改的结果广播
	 * 
	 * @ClassName SceneBoardReceiver
	 */
	class SceneBoardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String jsonStr = intent.getStringExtra("json");
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Both default to 0, so a reply missing these fields matches neither branch and is
			// ignored.
			int result = 0;
			int active = 0;
			try {
				result = json.getInt("Result");
				active = json.getInt("Active");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only active 14 (add) and 16 (edit) are handled; other active codes on this broadcast
			// leave the dialog and screen as they are.
			if (active == 14) {
				pd.dismiss();
				if (result == 1) {
					AddSenceBoard.this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.operation_failed);
				}
			}else if (active == 16) {
				pd.dismiss();
				if (result == 1) {
					// Only a successful edit shows a success toast; a successful add just returns
					// RESULT_OK.
					showToast(R.string.successful_operation);
					AddSenceBoard.this.setResult(RESULT_OK);
					finish();
				} else {
					showToast(R.string.operation_failed);
				}
			}
		}
	}
	SenceBoard sb_add;
	SenceBoard sb_register;
	/**
	 * Calls PopupWindow's non-public setTouchModal through reflection; a null window returns at
	 * once, and any lookup or invoke failure is printed and ignored.
	 */
	public void setPopupWindowTouchModal(PopupWindow popupWindow,boolean touchModal){     
		if(null==popupWindow){       
			return;     
			}     
		Method method;
		try {
			method = PopupWindow.class.getDeclaredMethod("setTouchModal",new Class[]{boolean.class});
			method.setAccessible(true);         
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	@Override
	protected void clean() {
		// Null until register has run from setData; unregistering a receiver that was never
		// registered would throw.
		if (sceneboardReceiver != null) {
			unregisterReceiver(sceneboardReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		clean();
		super.onDestroy();
	}
	public void beSure(){
		
		// The dialog appears before validation; it is closed again right away on an empty name,
		// otherwise by the receiver when the reply arrives.
		if(pd != null && !pd.isShowing()){
			pd.show();
		}
		String name = et_name.getText().toString();
		if(TextUtils.isEmpty(name)){
			pd.dismiss();
			showToast(R.string.enter_name);
			return;
		}else{
			if(fun_old == null)fun_old = new Small_Remote_Key[tvs.length];
			for(int i = 0;i<tvs.length;i++){
				TextView tv = tvs[i];
				// Each tag is the chosen key or the (0, 0, "-1") placeholder, so every button
				// contributes one non-null entry to the first seven slots.
				Small_Remote_Key srk = (Small_Remote_Key) tv.getTag();
				fun_old[i] = srk;
			}
			if(mSenceBoard != null){
				// An edit changes the SenceBoard object passed in and sends it back with active
				// 16.
				mSenceBoard.setFun(fun_old);
				mSenceBoard.setName(name);
				sendCMD(16,mSenceBoard);
			}else{
				sb_add= new SenceBoard();
				sb_add.setName(name);
				// A new board gets remote id 0 and type "scene" and is sent with active 14.
				sb_add.setRemoteId(0);//默认0
				sb_add.setType(type);
				sb_add.setFun(fun_old);
				sendCMD(14,sb_add);
			}
		}
	}
	
	/** 发送广播 */
	private void sendCMD(int active, Object obj) {
		// Keyword 6400 with the active code selects the operation; setPackage keeps the broadcast
		// inside this app, and the answer comes back through SceneBoardReceiver.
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
			// Closes an open key popup before the screen submits or finishes.
			if(pop != null && pop.isShowing()){
				pop.dismiss();
			}
			beSure();
			break;
		case R.id.top_left:
			if(pop != null && pop.isShowing()){
				pop.dismiss();
			}
			finish();
			break;
		default:
			break;
		}
	}
}
