/*
 * Full-screen menu with two entries: one opens MusicActivity in this app, and the other launches a
 * separate app's welcome activity by explicit component. If that app is not installed, a toast is
 * shown and the screen tries to open the app's store listing. The left image closes the screen and
 * the right one is hidden.
 */
package com.smart.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FyzActivity extends Activity {

	@ViewInject(R.id.fyz)
	private RelativeLayout fyz;
	@ViewInject(R.id.other_fyz)
	private RelativeLayout other_fyz;
	@ViewInject(R.id.iv_left)
	private ImageView iv_left;
	@ViewInject(R.id.iv_right)
	private ImageView iv_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flags are set before super.onCreate and setContentView, so the window starts without
		// the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fyz);
		// Injection fills the annotated views before addListener uses them.
		ViewUtils.inject(this);
		addListener();
	}
	private void addListener() {
		fyz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FyzActivity.this,MusicActivity.class);
				startActivity(intent);
			}
		});
		other_fyz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断应用是否安装
				boolean installed = isAvilible(FyzActivity.this, "com.youzhuan.music.remote.controlclient");
				if (installed) {
					Intent i = new Intent();
					ComponentName cn = new ComponentName("com.youzhuan.music.remote.controlclient","com.youzhuan.music.remote.controlclient.ActivityWelcome");
					i.setComponent(cn);
					// A negative request code means no result is delivered, so this behaves like a
					// plain start.
					startActivityForResult(i, -1); 
				} else {
					Toast.makeText(FyzActivity.this, "请下载“右转”应用", Toast.LENGTH_SHORT).show();
					// The market scheme needs an installed store app to handle it.
					Uri uri = Uri.parse("market://details?id=com.youzhuan.music.remote.controlclient"); 
					Intent it = new Intent(Intent.ACTION_VIEW,uri); 
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						// No app store to open the link: the toast above is all the user gets.
					}
				}
			}
		});
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_right.setVisibility(View.GONE);
	}

	/**
	 * Checks for installation by listing every installed package and searching their names; a null
	 * list counts as not installed.
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
}
