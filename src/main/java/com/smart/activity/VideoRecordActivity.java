/*
 * Camera settings screen with toggles for plan and alarm recording and entries for playback,
 * camera login change and camera wifi setup. It works on the shared MyAppliction.mMyCamera:
 * addListener installs a RecordVideoListener that stores the two recording states and relabels the
 * toggles, then asks the camera for both states. A tap flips a state by passing its opposite to
 * the camera and querying again. Login changes go through a full-screen popup, and replies arrive
 * on the "ipcameraReceiver" broadcast, which shows a toast and closes that popup.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.MyCamera;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.MyAppliction;
import com.smart.entity.CMDCode;
import com.smart.entity.IPCamera;

/**
 * 这里主要是展示录像信息界面
 * 
 */
@SuppressLint("InflateParams")
public class VideoRecordActivity extends BaseActivity {

	/**
	 * These defaults are replaced in init by resource strings.
	 */
	private String planStr_open = "点击开启计划录像";
	private String planStr_close = "计划录像中，点击关闭计划录像";

	private String alarmStr_open = "点击开启报警录像";
	private String alarmStr_close = "报警录像中，点击关闭报警录像";

	private String voide_playStr = "视频回放";
	private String user_str = "摄像头信息修改";
	private String wifi_str = "摄像头wifi设置";

	@ViewInject(R.id.tv_plan_record)
	private TextView tv_plan_record;
	@ViewInject(R.id.tv_alarm_record)
	private TextView tv_alarm_record;
	@ViewInject(R.id.tv_play_record)
	private TextView tv_play_record;
	@ViewInject(R.id.tv_userinfo_modify)
	private TextView tv_userinfo_modify;
	@ViewInject(R.id.tv_wifi_set)
	private TextView tv_wifi_set;

	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_center)
	private TextView top_center;

	private MyCamera mMyCamera;
	private DbUtils db;
	/**
	 * Last states reported by the listener; both are false until the first report, so a tap before
	 * then turns recording on.
	 */
	private boolean planVideoing, alarmVideoing;
	private IpCamReceiver mIpCamReceiver;

	private String titleStr = "监控录像";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voide_record_layout);
		// init must run first: it injects the views and sets mMyCamera, which addListener uses.
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		ViewUtils.inject(this);
		// Registered before any popup can open, and unregistered in onDestroy.
		registerIpCamera();
		planStr_open = getResources().getString(R.string.planStr_open);
		planStr_close = getResources().getString(R.string.planStr_close);
		alarmStr_open = getResources().getString(R.string.alarmStr_open);
		alarmStr_close = getResources().getString(R.string.alarmStr_close);
		voide_playStr = getResources().getString(R.string.voide_playStr);
		titleStr = getResources().getString(R.string.titleStr);
		user_str = getResources().getString(R.string.camera_user_modify);
		wifi_str = getResources().getString(R.string.camera_wifi_set);
		// The shared camera must already be set when this screen opens, since addListener calls it
		// without a null check.
		mMyCamera = MyAppliction.mMyCamera;
		tv_plan_record.setText(planStr_open);
		tv_alarm_record.setText(alarmStr_open);
		tv_play_record.setText(voide_playStr);
		tv_wifi_set.setText(wifi_str);
		tv_userinfo_modify.setText(user_str);
		top_right.setVisibility(View.GONE);
		top_center.setText(titleStr);
		db = DbUtils.create(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setData() {

	}

	@Override
	protected void addListener() {
		mMyCamera.setRecordVideoListener(new MyCamera.RecordVideoListener() {

			@Override
			public void isPlanVideoing(boolean isPlanVideoing) {
				// The stored flag decides which way the next tap in clickBtn toggles.
				planVideoing = isPlanVideoing;
				tv_plan_record
						.setText(isPlanVideoing ? planStr_close : planStr_open);
			}

			@Override
			public void isAlarmVideoing(boolean isAlarmVideoing) {
				alarmVideoing = isAlarmVideoing;
				tv_alarm_record
						.setText(isAlarmVideoing ? alarmStr_close
								: alarmStr_open);

			}

			@Override
			public void currrentWifi(String wifi) {
				
			}
		});
		// Queries both states so the labels reflect the camera rather than the open labels set in
		// init.
		mMyCamera.getAlarmRecordVideoInfo();
		mMyCamera.getPlanRecordVideoInfo();

	}

	/* @formatter:off */
	@OnClick({ R.id.tv_plan_record, R.id.tv_alarm_record, R.id.tv_play_record,
			R.id.tv_userinfo_modify, R.id.tv_wifi_set ,R.id.top_left})
	/* @formatter:on */
	public void clickBtn(View v) {
		switch (v.getId()) {
		case R.id.tv_plan_record:
			// Requests the opposite of the last reported state, then queries again so the label
			// changes only through the listener callback.
			mMyCamera.startPlanRecordVideo(planVideoing ? false : true);
			mMyCamera.getPlanRecordVideoInfo();
			break;
		case R.id.tv_alarm_record:
			mMyCamera.startAlarmRecordVideo(alarmVideoing ? false : true);
			mMyCamera.getAlarmRecordVideoInfo();
			break;
		case R.id.tv_play_record:
			startActivity(new Intent(this, RecordVideoPlay.class));
			break;
		case R.id.tv_userinfo_modify:
			showPop4ModifyIpcameraUser();
			break;
		case R.id.tv_wifi_set:
			startActivity(new Intent(this, CameraWifiSetsActivity.class));
			break;
		case R.id.top_left:
			finish();
			break;
		}
	}

	private PopupWindow pop;

	public void showPop4ModifyIpcameraUser() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.ipcamera_user_modify, null);
		final EditText et_name = (EditText) v.findViewById(R.id.et_name);
		final EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
		final TextView tv_ensure = (TextView) v.findViewById(R.id.tv_ensure);
		et_name.setText(mMyCamera.getUserName());
		et_pwd.setText(mMyCamera.getpwd());
		// Tapping the popup's root view closes it; the confirm button only sends the credentials
		// and leaves the popup open until IpCamReceiver closes it.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		tv_ensure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();
				// Sends the trimmed values; the fields were prefilled with the camera's current
				// login.
				mMyCamera.setUser(name, pwd);
			}
		});
		pop = new PopupWindow(v);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		// Resizes the popup so the soft keyboard does not cover the fields.
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 用户验证信息修改成功后保存到数据库并发送修改命令
	 */
	public void userModifySuccess(String userName, String userPwd, String did) {
		IPCamera ipCamera = (IPCamera) findOne(IPCamera.class, "did", did);
		ipCamera.setUser(userName);
		ipCamera.setPwd(userPwd);
		try {
			db.saveOrUpdate(ipCamera);
		} catch (DbException e) {
			e.printStackTrace();
		}
		cameraModifySendCMD(0x0010, ipCamera);
	}

	/**
	 * 查询一个集合中的物体
	 * 
	 * @param cla
	 * @param key
	 * @param value
	 * @return
	 */
	public Object findOne(Class cla, String key, Object value) {
		Object obj = null;
		try {
			obj = db.findFirst(Selector.from(cla).where(key, "=", value));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	protected void clean() {

	}

	@Override
	protected void onDestroy() {
		// Unregistering happens here because clean does nothing.
		if (mIpCamReceiver != null) {
			unregisterReceiver(mIpCamReceiver);
		}
		super.onDestroy();
	}

	private void registerIpCamera() {
		mIpCamReceiver = new IpCamReceiver();
		IntentFilter filter = new IntentFilter("ipcameraReceiver");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// cannot reach it; earlier versions use the plain overload.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(mIpCamReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mIpCamReceiver, filter);
		}
	}

	class IpCamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing Result extra defaults to 0 and is reported as failure.
			int result = intent.getIntExtra("Result", 0);
			if (result == 1) {
				showToast(R.string.ip_modify_success);
			} else {
				showToast(R.string.operation_failed);
			}
			pop.dismiss();
		}
	}

	/**
	 * Builds the same broadcast envelope as the scene board screen, with keyword 0x1300, limited
	 * by setPackage to this app.
	 */
	public void cameraModifySendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		cmd.setActive(active);
		cmd.setKeyword(0x1300);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

}
