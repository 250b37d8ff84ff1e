/*
 * Same base contract as BaseActivity: onCreate removes the title and sets fullscreen, injects
 * views and registers the activity with the application. Subclasses implement and call init,
 * setData, clean and addListener. Screen size is copied into LayoutUtile, and a dialog checks the
 * secondary password before opening another activity.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.smart.MyAppliction;
import com.smart.ReplaceAppliction;
import com.smart.utils.LayoutUtile;

import java.util.ArrayList;

/**
 * 带二级密码验证的基础Activity，不固定屏幕方向
 */
@SuppressLint("InflateParams") public abstract class BaseActivity2 extends Activity {
	/** 存储所有Activity */
	public ArrayList<Activity> activityList;
	private String permissionInfo;
	AlertDialog wifi_dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and before any subclass layout is set, because window
		// features cannot be added once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this); // 注解依赖注入  
		MyAppliction.getApp().addActivity(this);
	}
	/**
	 * 获取屏幕分辨率
	 */
	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the same static LayoutUtile fields as BaseActivity, so whichever screen calls this
		// last sets the shared width and height.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度（像素）
		LayoutUtile.sw = dm.widthPixels;
		// 屏幕高度（像素）
		LayoutUtile.sh = dm.heightPixels;
	}

	protected abstract void init();

	protected abstract void setData();

	protected abstract void clean();

	/** 监听 **/
	protected abstract void addListener();


	protected void showToast(String str) {
		Toast.makeText(BaseActivity2.this, str, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int resId) {
		CharSequence str = getResources().getText(resId);
		Toast.makeText(BaseActivity2.this, str, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Inflates the password layout and opens the dialog at once; the button compares input with
	 * the logged-in user's secondary password before starting cla.
	 */
	public void showDialog(final Class cla){
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity2.this);
		View v = LayoutInflater.from(BaseActivity2.this).inflate(R.layout.wifi_dialog_layout, null);

		LinearLayout ll_linear = (LinearLayout) v.findViewById(R.id.ll_linear);
		ll_linear.setBackgroundResource(R.drawable.wifi_item_bg);
		Button bt = (Button) v.findViewById(R.id.bt_wifi_check);
		final EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ReplaceAppliction.user==null){
					return;
				}
				// An exact match sets the static hasPermission flag, starts cla from the
				// application context and closes the dialog; a mismatch only shows a toast and
				// leaves the dialog open.
				if(ReplaceAppliction.user.getUser_sec_pwd().equals(et_pwd.getText().toString())){
					LayoutUtile.hasPermission = true;
					Intent intent = new Intent(getApplicationContext(), cla);
					startActivity(intent);
					wifi_dialog.dismiss();
				}else{
					showToast("密码错误");
				}
			}
		});
		builder.setView(v);
		// Each call replaces wifi_dialog, so the button handler dismisses the dialog created by
		// this call.
		wifi_dialog = builder.create();
		wifi_dialog.show();
	}
}
