/*
 * Runs the login step for a user passed in the launching intent, then asks for a data sync and
 * opens the main screen. setData queues message 1; the handler sends the login command, starts the
 * spinner and arms a 30-second timeout. The command goes through LanCheck when netWorkMode is 1,
 * and otherwise out as a broadcast. A receiver registered in init turns login-result,
 * device-update and socket-state broadcasts into handler messages 99 and 100, or into a direct
 * sync. Login result 1 stores the user, sets the push tag and sends the sync command. The device
 * update opens MainActivity, while any failure returns to LoginActivity with the back stack
 * cleared.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.smart.MyAppliction;
import com.smart.WorkService;
import com.smart.entity.CMDCode;
import com.smart.entity.User;
import com.smart.model.MyDbUtils;
import com.smart.utils.LanCheck;
import com.smart.utils.NetworkUtils;
import com.tencent.android.tpush.XGPushManager;

@SuppressLint("HandlerLeak")
public class LoginSyncActivity extends BaseActivity {

	AnimationDrawable anim;
	ImageView ivSync;
	LoginReceiver loginReceiver;
	SharedPreferences preset;
	/**
	 * Set on the first device-update message so that later UpdateDevices broadcasts cannot start
	 * MainActivity again.
	 */
	private boolean isLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transition);
		System.out.println("----LoginSyncActivity----");
		init();
		setData();
		addListener();

	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void clean() {

	}

	@Override
	protected void init() {
		ivSync = (ImageView) findViewById(R.id.iv_sync);
		register();
	}

	User mUser;
	DbUtils db;
	String mac;

	@Override
	protected void setData() {
		mUser = (User) getIntent().getSerializableExtra(User.class.getName());
		mac = getIntent().getStringExtra("mac");
		// A missing extra gives 0, which overrides the field's initial 2. Only 1 selects the LAN
		// path; any other value uses the server broadcast.
		netWorkMode = getIntent().getIntExtra("networkMode", 0);
		// Queuing the login lets it run from the message loop after onCreate has returned, instead
		// of inside it.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = mUser;
		handler.sendMessage(msg);
	}

	/**
	 * Posted 30 seconds after the login command is sent. It is removed on success in case 100 or
	 * in onDestroy.
	 */
	Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			showToast(R.string.login_time_out);
			finish();
		}
	};
	Handler timeoutHandler = new Handler();

	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:// 登陆验证
				System.out.println("----LOGIN----");
				User user = (User) msg.obj;

				if (null == user) {
					showToast(R.string.user_info_error);
				} else {
					// The answer arrives later as a "LoginReceiver" broadcast, or through a
					// LanCheck callback in LAN mode.
					SendCMD(13, user, 0, 0x200);
					showToast(R.string.logining);

					// The background of iv_sync must be an AnimationDrawable, or this cast throws.
					anim = (AnimationDrawable) ivSync.getBackground();
					anim.start();

					timeoutHandler.postDelayed(timeoutRunnable, 30 * 1000);
				}
				break;

			case 2:
				showToast(R.string.login_time_out);
				finish();

				break;

			case 99:
				// The codes follow the comments below. Any other value, including the default 0,
				// falls to the generic failure branch.
				if (1 == loginResult) {
					// The user is stored before the sync starts, which matches the LAN success
					// callback.
					MyAppliction.getApp().setUser(mUser);

					initLogin();
					sync();
				} else if (-1 == loginResult) {// 账号密码不正确
					showToast(R.string.name_or_password_error);
					System.out.println("loginresult:"+getString(R.string.name_or_password_error));
					if (anim != null && anim.isRunning()) {
						anim.stop();
					}
					Intent intent = new Intent(LoginSyncActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (-2 == loginResult) {// 已其他手机登陆
					showToast(R.string.users_relogin);

					if (anim != null && anim.isRunning())
						anim.stop();

					Intent intent = new Intent(LoginSyncActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (-3 == loginResult) {// 主机离线
					showToast(R.string.host_disconnection);

					if (anim != null && anim.isRunning())
						anim.stop();

					Intent intent = new Intent(LoginSyncActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					showToast(R.string.login_failure);

					if (anim != null && anim.isRunning())
						anim.stop();

					Intent intent = new Intent(LoginSyncActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;

			case 100:
				if (anim != null && anim.isRunning())
					anim.stop();

				if (!isLogin) {
				isLogin = true;

				// Only the success path cancels the timeout here; failure paths finish the
				// activity, and onDestroy removes it then.
				timeoutHandler.removeCallbacks(timeoutRunnable);

				Intent mainItent = new Intent(LoginSyncActivity.this,
						MainActivity.class);
				startActivity(mainItent);
				finish();
				}
				break;


			// Sent only by the LAN failure callback.
			case 101:
				if (anim != null && anim.isRunning()) {
					anim.stop();
				}
				showToast(R.string.login_failure);
				Intent intent = new Intent(LoginSyncActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;


			}
		};
	};

	private int loginResult = 0;
	private int netWorkMode = 2;

	private void register() {
		loginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter("LoginReceiver");
		filter.addAction("UpdateDevices");
		filter.addAction("com.qiqi.activity.socketstate");
		// From API 33 a receiver registered at runtime is given an export flag;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}
	}

	class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("LoginReceiver")) {
				loginResult = intent.getIntExtra("Result", 0);
				handler.sendEmptyMessage(99);
			} else if (intent.getAction().equals("UpdateDevices")) {// 同步消息返回
				handler.sendEmptyMessage(100);
			} else if (netWorkMode == 1 && intent.getBooleanExtra("Result", false)) {// LAN gateway connected
				sync();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the code after it still sends the
		// user back to LoginActivity with the activities above it cleared.
		super.onBackPressed();
		if (anim != null && anim.isRunning()) {
			anim.stop();
		}
		Intent intent = new Intent(LoginSyncActivity.this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	// 标签推送
	private void setTag() {
		if (!TextUtils.isEmpty(mac)) {
			saveTag(mac);
		}
	}

	/**
	 * 标签推送
	 */
	public void saveTag(String l_tag) {
		// 取出上次保存的s_tag
		SharedPreferences sp = getSharedPreferences("pushtag",
				Context.MODE_PRIVATE);
		// The default "" lets the equals checks below run on the first login without a saved tag.
		String s_tag = sp.getString("tag", "");
		// Example: saved "A", new "B" deletes "A", sets "B" and saves "B". If the new tag is also
		// "A", neither push call runs and "A" is written again.
		if (!TextUtils.isEmpty(s_tag) && !s_tag.equals(l_tag)) {// 判断是否需要删除上一次标签
			XGPushManager.deleteTag(this, s_tag);
		}
		if (!TextUtils.isEmpty(l_tag) && !s_tag.equals(l_tag)) {// 新标签推送
			XGPushManager.setTag(this, l_tag);
		}
		// commit writes synchronously, so the tag is on disk before the method returns.
		sp.edit().putString("tag", l_tag).commit();
	}

	public void initLogin() {
		setTag();// 设置推送标签
	}

	private void sync() {
		// Runs on the calling thread, before the sync command is broadcast from the background
		// thread below.
		MyDbUtils.deleteDb();
		new Thread() {
			public void run() {
				super.run();
				CMDCode cmd = new CMDCode();
				cmd.setKeyword(50 * 256);
				cmd.setActive(0x19);
				cmd.setMsgData(0);
				System.out.println("---sync---");
				Intent sendIntent = new Intent("DataBroadcastReceiver");
				// setPackage keeps the broadcast inside this app.
				sendIntent.setPackage(getPackageName());
				sendIntent.putExtra("object", cmd);
				sendBroadcast(sendIntent);
			};
		}.start();
	}

	public void SendCMD(int active, User user, int direction, int keyword) {
		CMDCode cmd = new CMDCode();
		cmd.setActive(active);
		cmd.setKeyword(keyword);
		cmd.setMsgData(user);
		cmd.setDirection(direction);
		// The mac field carries the user id, the user name and the phone's MAC joined by "&".
		cmd.setMac(user.getUser_id() + "&" + user.getUser_name() + "&"
				+ NetworkUtils.getPhoneMac());
		if (netWorkMode == 1) {
			lanLogin(cmd);
		} else {
			// The action string includes a trailing space, so it must match the receiving filter
			// exactly.
			Intent sendIntent = new Intent("connetion server ");
			sendIntent.setPackage(getPackageName());
			sendIntent.putExtra("object", cmd);
			sendBroadcast(sendIntent);
		}
	}

	LanCheck mLanCheck;

	public void lanLogin(CMDCode cmd) {
		// One LanCheck is reused across calls, but each call replaces its listener.
		if (mLanCheck == null) {
			mLanCheck = new LanCheck(this);
		}
		mLanCheck.setOnLogin4Listener(new LanCheck.Login4LanListener() {

			@Override
			public void lan_loginSuccess(String targetIp) {
				// WorkService connects to the gateway found; sync() goes out once its socket is up
				// (socket-state broadcast), mirroring the server path for result 1, which also keeps
				// the logged-in user in the application.
				WorkService.ip = targetIp;
				MyAppliction.getApp().setUser(mUser);
				initLogin();
				startService(new Intent(LoginSyncActivity.this, WorkService.class));
			}

			@Override
			public void lan_loginFailure() {
				handler.sendEmptyMessage(101);
			}
		});
		mLanCheck.startCheckLan(cmd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register() in init, so the receiver is registered exactly once for the
		// activity's lifetime.
		unregisterReceiver(loginReceiver);
		timeoutHandler.removeCallbacks(timeoutRunnable);
	}
}
