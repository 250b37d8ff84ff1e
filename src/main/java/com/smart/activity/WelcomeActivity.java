/*
 * Shows a full-screen portrait splash image, stores the device's MAC address on the application
 * object and loads three sound clips into a shared SoundPool. After two seconds it opens the login
 * screen and finishes itself. The delayed message posted in onCreate is the only thing that moves
 * the app off this screen.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welladex.neuterVersion.R;
import com.smart.MyAppliction;
import com.smart.utils.LayoutUtile;
import com.smart.utils.NetworkUtils;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	/**
	 * dispatchMessage is overridden, so any message this handler gets, whatever its what value,
	 * starts LoginActivity. Finishing also takes the splash off the back stack, so Back from login
	 * does not return here.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			Intent intent=new Intent(WelcomeActivity.this,LoginActivity.class);
			startActivity(intent);
			WelcomeActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or Android throws, so this
		// comes ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏显示  
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ImageView iv=new ImageView(this);
		iv.setBackgroundResource(R.drawable.login_bg);
		setContentView(iv);
		MyAppliction.getApp().phoneMac=NetworkUtils.getMac(this);
		NetworkUtils.getPhoneMac(WelcomeActivity.this);
		// The message's what value of 0 is never read; only the 2000 ms delay matters.
		handler.sendEmptyMessageDelayed(0, 2000);
		loadSound();
	}

	public void loadSound() {
		// The pool is kept in a static field of LayoutUtile so other screens can play these clips,
		// and each call replaces any earlier pool. It allows up to 10 streams at once on the
		// system audio stream.
		LayoutUtile.soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		LayoutUtile.soundPool.load(this, R.raw.air_opt, 1);
		LayoutUtile.soundPool.load(this, R.raw.air_power_on, 1);
		LayoutUtile.soundPool.load(this, R.raw.air_power_off, 1);
	}
	public void getStrigCode(){
		
	}
}
