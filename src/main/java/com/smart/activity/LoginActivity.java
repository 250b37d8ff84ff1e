/*
 * Login screen with fields for a host id (kept in the variable mac), a user name and a password,
 * backed by saved users in a DbUtils table and the last user name in the "user" SharedPreferences.
 * The login button and the "new" and "forget" links all record a choice in clickButton and start
 * WorkService. The service's socket-state broadcast then decides what happens next. For a login it
 * saves the credentials and opens LoginSyncActivity; for the links it opens
 * Login4MessageVerificationActivity, whose OK result reloads the fields. Tapping the right-hand
 * icon of a field opens the saved-user list, toggles password visibility or starts the QR scanner.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bdsdk.update.BaiDuAutoUpdatePopupwindow;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.MyAppliction;
import com.smart.WorkService;
import com.smart.adapter.UserSelectAdapter;
import com.smart.entity.User;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity{

	@ViewInject(R.id.et_mac)
	EditText etMac;
	@ViewInject(R.id.et_name)
	EditText etUserName;
	@ViewInject(R.id.et_pwd)
	EditText etPwd;
	@ViewInject(R.id.btn_login)
	Button login;
	@ViewInject(R.id.btn_back)
	Button back;

	@ViewInject(R.id.cb_login)
	CheckBox cbSave;

	@ViewInject(R.id.tv_forget)
	TextView tv_forget;
	@ViewInject(R.id.tv_new)
	TextView tv_new;



	private DbUtils db;
	
	private ListPopupWindow lpw;
	
	ProgressDialog loginDialog;


	List<User> users = null;
	UserSelectAdapter usa;

	PopupWindow pop;

	SharedPreferences preset;

	User user;
	String mac;
	private SocketConnectListener mSocketConnectListener;

	/**
	 * Request code for the verification activity; the scanner uses 0, and onActivityResult treats
	 * any code other than this one as a scan result.
	 */
	private int requestCode = 10;
	private EditText et;

	/**
	 * Holds 1 for new, 2 for forget and 3 for login; SocketConnectListener reads it, and any value
	 * other than 3 opens the verification activity with this value as its type.
	 */
	private int clickButton = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vertical_login);
		ViewUtils.inject(this);
		init();
		addListener();
		getScreenSize();
		// Starts an update check as soon as the screen is built.
		BaiDuAutoUpdatePopupwindow bdpop = new BaiDuAutoUpdatePopupwindow(this);
		bdpop.startCheck();
	}

	@OnClick({ R.id.tv_new, R.id.tv_forget })
	public void btnOnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_new:
			clickButton = 1;
			break;
		case R.id.tv_forget:
			clickButton = 2;
			break;

		default:
			break;
		}
		// Nothing else happens here; the next step waits for the service's socket-state broadcast.
		Intent intent = new Intent(this, WorkService.class);
		startService(intent);
	}




	@SuppressLint("NewApi")
	@Override
	protected void init() {
		// The receiver is registered in init, before any click can start WorkService, so its
		// broadcast has a listener.
		register();

		XGPushManager.registerPush(this);
		Intent intent = new Intent(this, XGPushService.class);
		startService(intent);
		Log.d("信鸽推送！", "信鸽推送！");

		// Each tag holds a Boolean visibility flag that changeTextMode casts without a null check,
		// so it must be set before the first toggle.
		etPwd.setTag(false);
		etMac.setTag(false);

		db = DbUtils.create(this);
		preset = getSharedPreferences("user", Context.MODE_PRIVATE);
		if (!isConnectNetwork()) {
			showToast(R.string.no_network);
		}
		try {
			users = db.findAll(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed or empty query leaves an empty list, so the adapter and the item-click lookup
		// never get null.
		if (users == null) {
			users = new ArrayList<>();
		}

		lpw = new ListPopupWindow(this);
		usa = new UserSelectAdapter(users, this);
		lpw.setAdapter(usa);
		lpw.setAnchorView(etUserName);
		lpw.setModal(true);

		setData();

	}

	/**
	 * A network that is still connecting also counts; with no active network the result is false.
	 */
	public boolean isConnectNetwork() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			result = info.isConnectedOrConnecting();
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSocketConnectListener != null) {
			unregisterReceiver(mSocketConnectListener);
		}

	}

	@Override
	protected void setData() {
		// Loads the user saved under the remembered name; when no row matches, a new User carries
		// the current mac, which is still null on first launch.
		String name = preset.getString("username", "");
		try {
			user = db.findById(User.class, name);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (user == null) {
			user = new User();
			user.setUser_id(mac);
			LogUtils.i("user is not find.....");
		}
		etMac.setText(user.getUser_id());
		etPwd.setText(user.getUser_pwd());
		etUserName.setText(user.getUser_name());
		// Remember-me is always checked when the fields are loaded, whatever was chosen last time.
		cbSave.setChecked(true);

	}

	public void changeTextMode(EditText ets) {
		et = ets;

		// false means masked: the field switches to plain text with the open-eye icon; true masks
		// it again with the closed-eye icon; the tag is flipped afterwards.
		boolean flag = (Boolean) et.getTag();

		if (!flag) {
			Drawable nav_up = getResources().getDrawable(
					R.drawable.login_eye_open);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			et.setCompoundDrawables(null, null, nav_up, null);
			et.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			Drawable nav_up = getResources().getDrawable(
					R.drawable.login_eye_close);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			et.setCompoundDrawables(null, null, nav_up, null);
			// The input type is set back to a text password before the mask is applied again.
			et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			et.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		et.setTag(!flag);
	}
	@Override  
	public void onBackPressed() {  
	    super.onBackPressed();     
	    Intent intent = new Intent(this,WorkService.class);
		stopService(intent);
		MyAppliction.getApp().exit();
	}  
	



	public void userSelectorClick(User user) {
		if (user != null) {
			etUserName.setText(user.getUser_name());
			etPwd.setText(user.getUser_pwd());
			etMac.setText(user.getUser_id());
			lpw.dismiss();
		}

	}
	public void deleteUser(User user) {
		try {
			db.delete(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			// The list is reloaded after the delete; if the reload throws, the old list stays in
			// users and goes back to the adapter.
			users = db.findAll(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		lpw.dismiss();
		usa.setList(users);
		usa.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the verification request, a result only triggers a reload; any other request is
		// taken as a QR scan, and its extras are read only on RESULT_OK.
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {
				setData();
			}
		} else {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				mac = bundle.getString("result");
				System.out.println("mac:" + mac);
				etMac.setText(mac);
				// Keeps the pending login user's id in step with the scanned host so that isLegal
				// and login use the same value.
				if(user !=null){
					user.setUser_id(mac);
				}
			}
		}
	}



	@SuppressLint("NewApi")
	@Override
	protected void addListener() {
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(users !=null){
					// position indexes users, which is the same list handed to the adapter in init
					// and deleteUser, so the two stay aligned.
					User u = users.get(position);
					etUserName.setText(u.getUser_name());
					etPwd.setText(u.getUser_pwd());
					etMac.setText(u.getUser_id());			
				}
				lpw.dismiss();
			}
		});

		// a tap on the right-hand drawable of a field triggers its action
		etUserName.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Hit-tests the right drawable (index 2): with a 400 px field and a 48 px
					// icon, only taps at x ≥ 352 count; the layout must supply that drawable or
					// getBounds fails.
					if (event.getX() >= v.getWidth()
							- ((EditText) v).getCompoundDrawables()[2]
									.getBounds().width()) {
						lpw.show();
						// Only this field consumes the touch; the other two return false so the
						// field still takes focus and places the cursor.
						return true;
					}
				}
				return false;
			}
		});

		etPwd.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() >= v.getWidth()
							- ((EditText) v).getCompoundDrawables()[2]
									.getBounds().width()) {
						changeTextMode(etPwd);
					}
				}
				return false;
			}
		});

		etMac.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() >= v.getWidth()
							- ((EditText) v).getCompoundDrawables()[2]
									.getBounds().width()) {
						Intent intent = new Intent(LoginActivity.this,
								CaptureActivity.class);
						// Scanner request code 0 keeps its result apart from the verification
						// request code 10.
						startActivityForResult(intent, 0);
						
					}
				}
				return false;
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isConnectNetwork()) {
					showToast(R.string.no_network);
					return;
				}
				// isLegal shows its own toast on failure, so this branch has nothing left to do.
				if (!isLegal()) {

				} else {
					// Marks the click as a login so that the next socket broadcast saves the
					// credentials and proceeds.
					clickButton = 3;
					Intent intent = new Intent(LoginActivity.this, WorkService.class);
					startService(intent);

				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,WorkService.class);
				stopService(intent);
				MyAppliction.getApp().exit();
			}
		});

	}

	/**
	 * When checked, saves or updates the user row and remembers the name; when unchecked, deletes
	 * the matching row and commits the editor with clear().
	 */
	private void saveSharedPreferences(boolean isChecked) {
		mac = etMac.getText().toString().trim();
		String username = etUserName.getText().toString().trim();
		String userpwd = etPwd.getText().toString().trim();
		User u = new User();
		u.setUser_name(username);
		u.setUser_pwd(userpwd);
		u.setUser_id(mac);
		if (isChecked) {
			try {
				db.saveOrUpdate(u);
			} catch (DbException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor editor = preset.edit();
			editor.putString("username", username);
			editor.commit();
		} else {
			try {
				db.delete(u);
			} catch (DbException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor editor = preset.edit();
			editor.putString("username", username);
			editor.clear();
			editor.commit();
		}
	}

	@SuppressLint("InflateParams")
	public void showNetWorkSelectorWindow() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.networkselect_layout, null);
		TextView tv_lan = (TextView) v.findViewById(R.id.tv_lan);
		TextView tv_wan = (TextView) v.findViewById(R.id.tv_wan);
		tv_lan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isWifiConnected()) {
					showToast(R.string.lan_close);
					pop.dismiss();
					return;
				}
				login(1);

			}
		});

		tv_wan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login(2);

			}
		});

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		pop = new PopupWindow(v);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public boolean isWifiConnected() {

		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetworkInfo = null;
		wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifiNetworkInfo.isConnected();
	}

	/**
	 * Hands the user, the host id and the network mode to LoginSyncActivity, then finishes so that
	 * back does not return to this screen.
	 */
	public void login(int mode) {
		Intent intent = new Intent(LoginActivity.this, LoginSyncActivity.class);
		intent.putExtra(User.class.getName(), user);
		intent.putExtra("mac", mac);
		intent.putExtra("networkMode", mode);
		startActivity(intent);
		finish();
	}

	/**
	 * Checks the name, then the password, then the host id; the first empty one shows its toast,
	 * and only an empty name also shakes its field. On success the trimmed values are written into
	 * user, which is created if needed.
	 */
	private boolean isLegal() {
		boolean flag = false;
		String userName = etUserName.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		String mac = etMac.getText().toString().trim();
		if (userName.equals("")) {
			showToast(R.string.enter_name);
			etUserName.setAnimation(shakeAnimation(5));
		} else if (pwd.equals("")) {
			showToast(R.string.password_null);
		} else if (mac.equals("")) {
			showToast(R.string.enter_host);
		} else {
			if (user == null) {
				user = new User();
			}
			user.setUser_id(mac);
			user.setUser_name(userName);
			user.setUser_pwd(pwd);
			LogUtils.i("name:" + userName + "  , mac:" + mac);
			flag = true;
		}
		return flag;
	}

	@Override
	protected void clean() {

	}

	/**
	 * Moves the view 10 px to the right and back, repeated counts times over 1000 ms; with counts
	 * 5, each swing takes 200 ms.
	 */
	public static Animation shakeAnimation(int counts) {
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
	public void register() {
		mSocketConnectListener = new SocketConnectListener();
		// Must match the action that WorkService broadcasts with its socket state.
		IntentFilter iFilter = new IntentFilter("com.qiqi.activity.socketstate");
		registerReceiver(mSocketConnectListener, iFilter);
	}

	class SocketConnectListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as false, which shows the disconnect toast during a login.
			boolean flag = intent.getBooleanExtra("Result", false);
			if(clickButton == 3){
				if(flag){
					saveSharedPreferences(cbSave.isChecked());
					// This path always logs in with network mode 2.
					login(2);
				}else{
					showToast(R.string.socket_disconnect);
				}
			}else{

				Intent intent_re = new Intent(LoginActivity.this,Login4MessageVerificationActivity.class);
				intent_re.putExtra("type", clickButton);
				// The OK result of this request (code 10) makes onActivityResult reload the fields
				// through setData.
				startActivityForResult(intent_re, requestCode);
			}

		}
	}


}
