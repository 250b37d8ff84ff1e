/*
 * Screen that sends the phone's current Wi-Fi name and a typed password to a device through
 * Esptouch, then finishes with RESULT_OK on success. init themes the screen by the pj_id extra and
 * prefills the password saved for the current SSID in the "wifi_info" preferences. The next button
 * either starts a run or cancels it. Starting swaps to the ripple view via replaceView(0), starts
 * a 60-second countdown thread and launches EsptouchAsyncTask; cancelling returns to the form. The
 * isFinish flag is shared by the UI thread and the countdown thread to stop the count.
 */
package com.aldatix.library.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.example.smartlibrary.R;
import com.talritra.library.utile.EspWifiAdminSimple;
import com.talritra.library.utile.Lg;
import com.talritra.library.utile.SharedPrefernceUtile;
import com.aldatix.library.view.RippleBackground;

import java.util.List;

/**
 * 主机连接wifi界面
 */
@SuppressLint("ShowToast")
public class OneKey2Connected extends Activity implements View.OnClickListener {
	private RelativeLayout rl_wifi_info,rl_title;
	private RippleBackground rb_wifi_connect;
	private TextView tv_next_connected, tv_current_wifi, tv_timer, tv_back,
			tv_explain;
	private EditText tv_wifi_pw;
	private ImageView iv_eye;
	private SharedPrefernceUtile spu;
	private Intent mIntent;
	/**
	 * Doubles as the password-visibility state toggled by iv_eye and as the fourth task argument;
	 * it is "YES" while the password shows as plain text.
	 */
	private String isSsidHiddenStr = "NO";

	private EsptouchAsyncTask mEsptouchAsyncTask;

	/**
	 * Created on the background thread in doInBackground and read on the UI thread to interrupt a
	 * run in progress.
	 */
	private IEsptouchTask mEsptouchTask;
	private int pj_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onkey2connected_layout);
		
		init();
	}

	protected void init() {
		mIntent = getIntent();
		// Defaults to 0 when the extra is missing, which falls through to the default text with
		// unchanged colours.
		pj_id = mIntent.getIntExtra("pj_id", 0);
		spu = SharedPrefernceUtile.install(this, "wifi_info");
		mWifiAdmin = new EspWifiAdminSimple(this);
		rl_wifi_info = (RelativeLayout) findViewById(R.id.rl_wifi_info);
		rl_title=(RelativeLayout) findViewById(R.id.rl_title);
		rb_wifi_connect = (RippleBackground) findViewById(R.id.rb_wifi_connect);
		tv_next_connected = (TextView) findViewById(R.id.tv_next_connected);
		tv_current_wifi = (TextView) findViewById(R.id.tv_current_wifi);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		tv_wifi_pw = (EditText) findViewById(R.id.tv_wifi_pw);
		tv_wifi_pw.setText("");
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_wifi_pw.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		iv_eye = (ImageView) findViewById(R.id.iv_eye);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		tv_next_connected.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		iv_eye.setOnClickListener(this);

		/** 根据项目ID,切换对应的文字说明,背景颜色 **/
		if (pj_id == 1) {
			rl_title.setBackgroundColor(0xFF60B700);
			tv_next_connected.setBackgroundColor(0xFF60B700);
			rb_wifi_connect.setRippleColor(0xFF60B700);
			tv_explain.setText(getResources().getString(
					R.string.onekey2connected_xingyang));
		} else if (pj_id == 2) {
		    rl_title.setBackgroundColor(getResources().getColor(
                    R.color.main_green));
			tv_next_connected.setBackgroundColor(getResources().getColor(
					R.color.main_green));
			rb_wifi_connect.setRippleColor(getResources().getColor(
					R.color.main_green));
			tv_explain.setText(getResources().getString(
					R.string.onekey2connected));
		} else {
			tv_explain.setText(getResources().getString(
					R.string.onekey2connected));
		}
		/** 获取连接点和密码,显示**/
		String apSsid = mWifiAdmin.getWifiConnectedSsid();

		tv_current_wifi.setText(apSsid);
		// Passwords are stored keyed by SSID; a missing entry returns an empty string, leaving the
		// field blank.
		String pwd = spu.getStringValue(apSsid);
		if (!TextUtils.isEmpty(pwd)) {

			tv_wifi_pw.setText(pwd);
		}

	}

	int int_timer;
	Thread thread;

	public void timer() {
		// Stops a running countdown through isFinish and an interrupt before starting a new one.
		if (thread != null && thread.isAlive()) {
			isFinish = true;
			thread.interrupt();
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				isFinish = false;
				// Counts down from 60, showing 60 to 1 about once a second; text updates are
				// posted so they run on the UI thread.
				int_timer = 60;

				while (int_timer > 0 && !isFinish) {
					tv_timer.post(new Runnable() {
						@Override
						public void run() {
							tv_timer.setText(int_timer + "");
						}
					});
					// An interrupt is caught here and the loop goes on, so only isFinish or the
					// count reaching 0 ends it.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int_timer--;
				}
			}

		});
		thread.start();

	}

	boolean isFinish;
	private EspWifiAdminSimple mWifiAdmin;

	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		if (v == tv_next_connected) {
			// The button text acts as the mode. After replaceView(0) it reads R.string.last and a
			// click cancels the run; otherwise a click starts one.
			if (tv_next_connected.getText().toString()
					.equals(getString(R.string.last))) {
				if (mEsptouchTask != null)
					mEsptouchTask.interrupt();
				mEsptouchAsyncTask.cancel(true);
				replaceView(1);

			} else {
				String apPassword = tv_wifi_pw.getText().toString();
				// An empty password or an empty displayed SSID stops here with a toast, before any
				// view changes.
				if (TextUtils.isEmpty(apPassword)) {
					Toast.makeText(OneKey2Connected.this,
							getString(R.string.enter_pwd), 1000).show();
					return;
				} else if (TextUtils.isEmpty(tv_current_wifi.getText()
						.toString())) {
					Toast.makeText(OneKey2Connected.this,
							getString(R.string.failure_get_network), 1000)
							.show();
					return;
				}
				replaceView(0);
				String apBssid = mWifiAdmin.getWifiConnectedBssid();

				String apSsid = tv_current_wifi.getText().toString();

				mEsptouchAsyncTask = new EsptouchAsyncTask();
				// Arguments are ordered SSID, BSSID, password, hidden flag, result count; the
				// count "1" is parsed in doInBackground and passed to executeForResults.
				mEsptouchAsyncTask.execute(apSsid, apBssid, apPassword,
						isSsidHiddenStr, Integer.toString(1));

			}
		} else if (v == iv_eye) {
			if (isSsidHiddenStr.equals("NO")) {
				iv_eye.setImageResource(R.drawable.eye_show);
				isSsidHiddenStr = "YES";
				tv_wifi_pw.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				iv_eye.setImageResource(R.drawable.eye_hide);
				tv_wifi_pw.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				tv_wifi_pw
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				isSsidHiddenStr = "NO";
			}
		} else if (v == tv_back) {
			// Leaving stops any run in progress and reports RESULT_CANCELED to the caller.
			if (mEsptouchTask != null)
				mEsptouchTask.interrupt();
			if (mEsptouchAsyncTask != null)
				mEsptouchAsyncTask.cancel(true);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 替换对话框样式
	 * 
	 * @param tag
	 *            0: 配网中 1: 默认
	 */
	public void replaceView(int tag) {
		// Tag 0 shows the ripple, relabels the button and starts the countdown; tag 1 restores the
		// form and stops the countdown through isFinish. Other values do nothing.
		if (tag == 0) {
			rl_wifi_info.setVisibility(View.GONE);
			rb_wifi_connect.setVisibility(View.VISIBLE);
			rb_wifi_connect.startRippleAnimation();
			tv_next_connected.setText(getString(R.string.last));
			timer();
		} else if (tag == 1) {
			rl_wifi_info.setVisibility(View.VISIBLE);
			rb_wifi_connect.setVisibility(View.GONE);
			rb_wifi_connect.stopRippleAnimation();
			tv_next_connected.setText(getString(R.string.next));
			isFinish = true;

		}
	}

	private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
		private final Object mLock = new Object();
		private String apSsid, apPassword;

		@Override
		protected void onPreExecute() {
			Toast.makeText(OneKey2Connected.this,
					getString(R.string.connecting_network), 1000).show();
			rb_wifi_connect.startRippleAnimation();
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params) {
			int taskResultCount = -1;
			// The fields that onPostExecute reads later, and mEsptouchTask, are set under mLock.
			synchronized (mLock) {
				apSsid = params[0];
				String apBssid = params[1];
				apPassword = params[2];
				String isSsidHiddenStr = params[3];
				String taskResultCountStr = params[4];
				boolean isSsidHidden = false;
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid,
						apPassword, isSsidHidden, OneKey2Connected.this);
			}

			// Blocks the background thread until the Esptouch run returns its results.
			List<IEsptouchResult> resultList = mEsptouchTask
					.executeForResults(taskResultCount);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) {
			Lg.print("----onPostExecute----");
			// Only the first result is checked, so the list must hold at least one entry.
			IEsptouchResult firstResult = result.get(0);
			if (!firstResult.isCancelled()) {
				if (firstResult.isSuc()) {
					// The password is saved under the SSID only on success, so init can prefill it
					// next time.
					spu.saveStringValue(apSsid, apPassword);
					Toast.makeText(OneKey2Connected.this,
							getString(R.string.connectiong_host), 1000)
							.show();
					tv_next_connected.setText(getString(R.string.config_success));
					isFinish = true;
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(OneKey2Connected.this,
							getString(R.string.config_failure), 1000).show();
					isFinish = true;

					replaceView(1);

				}
			} else {
				isFinish = false;
				Toast.makeText(OneKey2Connected.this,
						getString(R.string.config_cancel), 1000).show();
			}
			return;

		}
	}

}
