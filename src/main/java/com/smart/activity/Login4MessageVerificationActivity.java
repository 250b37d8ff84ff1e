/*
 * Runs a registration or password-recovery flow as a chain of fragments swapped inside the single
 * container R.id.fl_main: phone number, SMS code, QR scan, then password. The fragments call the
 * public step methods, and these hand the phone number and code to MessageVerification. Its
 * callbacks messageSendSuccess and verificationSuccess move the flow to the next fragment through
 * addTransition. A 60-second countdown on a background thread blocks resending while time is
 * non-zero. A "RegUserReceiver" broadcast reports the outcome of registering (Active 14) or
 * recovering (16) and gives the returned User to the password fragment.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.desarrollodroide.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.activity.fragment.RegisterFragment_Message;
import com.smart.activity.fragment.RegisterFragment_PW;
import com.smart.activity.fragment.RegisterFragment_PhoneNumber;
import com.smart.activity.fragment.RegisterFragment_QRCode;
import com.smart.entity.User;
import com.smart.utils.MessageVerification;

@SuppressLint("HandlerLeak")
public class Login4MessageVerificationActivity extends BaseActivity implements
		MessageVerification.MessageListener {

	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private RegisterFragment_Message message;
	private RegisterFragment_PhoneNumber phonenumer;
	private RegisterFragment_PW pw;
	private RegisterFragment_QRCode qrcode;


	private int type;
	/**
	 * Every fragment switch made by addTransition uses this same animation style.
	 */
	private int animotion = FragmentTransactionExtended.SLIDE_HORIZONTAL;

	private MessageVerification mMessageVerification;
	private regUserReceiver regReceiver;
	private int time = 0;

	/**
	 * Built while the activity is created on the main thread, so the ticks from the timer thread
	 * reach the UI here; a tick that arrives while the message fragment is hidden is dropped.
	 */
	Handler handler_timer = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (message.isVisible()) {
				message.setTime(time);
			}

		}

	};

	/**
	 * Keeps the countdown loop alive; the loop clears it once time reaches zero.
	 */
	private boolean timering;
	private String hostAddress;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login4messageverification_layout);
		ViewUtils.inject(this);
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The extras are read only on RESULT_OK, and the scan result is applied only while the QR
		// fragment is showing.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			if (qrcode.isVisible()) {
				qrcode.setQRCode(scanResult);
			}

		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	@Override
	protected void init() {
		register();
		// Defaults to 1 when the extra is absent; LoginActivity sends its clickButton value here.
		type = getIntent().getIntExtra("type", 1);
		mMessageVerification = new MessageVerification(this);
		mMessageVerification.setMessageListener(this);
		phonenumer = new RegisterFragment_PhoneNumber();
		message = new RegisterFragment_Message();
		qrcode = new RegisterFragment_QRCode();
		pw = new RegisterFragment_PW();

		// Only the phone-number fragment is added at start; the other three enter later through
		// addTransition.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(R.id.fl_main, phonenumer);
		fragmentTransaction.commit();
	}

	private void register() {
		regReceiver = new regUserReceiver();
		// This action must match the one checked in onReceive and the one the broadcast sender
		// uses.
		IntentFilter filter = new IntentFilter("RegUserReceiver");
		registerReceiver(regReceiver, filter);

	}

	class regUserReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("RegUserReceiver")) {
				// Only 1 counts as success, so a missing extra (0) shows the failure toast; a
				// missing Active (-1) matches neither branch and is ignored.
				int isReg = intent.getIntExtra("Result", 0);
				User user = (User) intent
						.getSerializableExtra(User.class.getName());
				int active = intent.getIntExtra("Active", -1);
				// 14: register, 16: find password
				if (active == 14) {
					if (isReg == 1) {
						showToast(R.string.register_re_success);
						// The user is saved only while the password fragment is visible; otherwise
						// only the toast appears.
						if (pw.isVisible()) {
							pw.saveUser(user);
						}

					} else {
						showToast(R.string.register_re_failure);
					}
				} else if (active == 16) {
					if (isReg == 1) {
						showToast(R.string.register_find_success);
						if (pw.isVisible()) {
							pw.saveUser(user);
						}

					} else {
						showToast(R.string.register_find_failure);
					}
				}

			}
		}

	}

	public String getPhoneNumber() {
		return mMessageVerification.getPhoneNumber();
	}

	@Override
	protected void setData() {

	}

	@Override
	protected void clean() {

	}

	@Override
	protected void addListener() {

	}

	/**
	 * Replaces startFragment with endFragment in fl_main through FragmentTransactionExtended and
	 * commits at once.
	 */
	public void addTransition(Fragment startFragment, Fragment endFragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		FragmentTransactionExtended fragmentTransactionExtended = new FragmentTransactionExtended(
				this, fragmentTransaction, startFragment, endFragment,
				R.id.fl_main);
		fragmentTransactionExtended.addTransition(animotion);
		fragmentTransactionExtended.commit();
	}

	public void number2MessageFragment(String number) {
		// A non-zero time means a countdown is running; with 45 seconds left, a new request is
		// refused with a toast.
		if (time != 0) {
			Toast.makeText(this, getString(R.string.register_isTimering),
					Toast.LENGTH_SHORT).show();
			return;
		}
		mMessageVerification.getVerificationCode(number);
	}

	public void message2QRFragment(String code) {
		mMessageVerification.submitVerificationCode(code);
	}

	public void qr2PwFragment() {
		addTransition(qrcode, pw);
	}

	@Override
	public void messageSendSuccess() {
		// The timer restarts on every successful send; when the message fragment is already
		// visible (a resend), no transition is made.
		messageTimer();
		if (!message.isVisible()) {
			addTransition(phonenumer, message);
		}
	
	}

	@Override
	public void verificationSuccess() {
		addTransition(message, qrcode);
		
	}

	@Override
	public void error() {
		
	}

	public void setTitleText(int id) {
		tv_title.setText(id);
	}

	// counts the resend delay down once per second
	public void messageTimer() {
		// Each pass decrements first, sleeps one second, then posts a tick, so the fragment sees
		// 59, 58 … 0 and the loop stops after the tick that shows 0.
		time = 60;
		timering = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (timering) {
					time--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler_timer.sendEmptyMessage(0);
					if (time == 0) {
						timering = false;
					}
				}

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Releases the verification helper and unregisters the receiver before the base class is
		// destroyed.
		mMessageVerification.removeSDk();
		if (regReceiver != null) {
			unregisterReceiver(regReceiver);
		}
		super.onDestroy();
	}

	public void back() {
		getFragmentManager().popBackStack();
	}

}
