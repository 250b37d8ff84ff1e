package com.smart;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.samplesep2p_appsdk.MyCamera;
import com.smart.entity.CMDCode;
import com.smart.entity.User;
import com.smart.utils.NetworkUtils;

import java.util.ArrayList;

public class MyAppliction extends Application {

	private static MyAppliction app;
	public static MyCamera mMyCamera;
	public String phoneMac;
	private User user;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static MyAppliction getApp() {
		return app;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有的Activity */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser_2() {
		return user;
	}

	/**
	 * 断线重连：重启WorkService的连接，连上后重新发送已登录用户的登录命令（512/13）
	 */
	public void reLogin() {
		final User u = user;
		if (u == null) {
			return;
		}
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterReceiver(this);
				if (intent.getBooleanExtra("Result", false)) {
					CMDCode cmd = new CMDCode();
					cmd.setActive(13);
					cmd.setKeyword(0x200);
					cmd.setMsgData(u);
					cmd.setDirection(0);
					cmd.setMac(u.getUser_id() + "&" + u.getUser_name() + "&"
							+ NetworkUtils.getPhoneMac());
					Intent sendIntent = new Intent("connetion server ");
					sendIntent.setPackage(getPackageName());
					sendIntent.putExtra("object", cmd);
					sendBroadcast(sendIntent);
				}
			}
		}, new IntentFilter("com.qiqi.activity.socketstate"));
		startService(new Intent(this, WorkService.class));
	}
}
