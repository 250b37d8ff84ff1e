/*
 * Shows log text fetched from a device. The search button broadcasts a CMDCode with active 25,
 * keyword 6144 and an empty int array to the app's DataBroadcastReceiver. LogReceive is registered
 * in setData, removed by clean during onDestroy, and writes each reply into the text view. A reply
 * with Result 1 replaces the text and Result 2 appends to it, so a log can arrive in several
 * parts.
 */
package com.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.entity.CMDCode;

public class LogActivity extends BaseActivity {
	@ViewInject(R.id.tv_log)
	TextView tvLog;
	@ViewInject(R.id.btn_search)
	Button btnSearch;
	LogReceive receive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		findViewById(R.id.top_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.top_center)).setText(R.string.log_query);
	}

	@Override
	protected void setData() {
		receive = new LogReceive();
		IntentFilter iFilter = new IntentFilter("com.qiqi.activity.logactivity");
		registerReceiver(receive, iFilter);
	}

	@Override
	protected void addListener() {
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CMDCode cmd = new CMDCode();
				cmd.setActive(25);
				cmd.setKeyword(6144);
				cmd.setMsgData(new int[0]);
				Intent intent = new Intent("DataBroadcastReceiver");
				// setPackage keeps the request inside this app.
				intent.setPackage(getPackageName());
				intent.putExtra("object", cmd);
				sendBroadcast(intent);
			}
		});
	}

	@OnClick(R.id.top_left)
	public void back(View view) {
		finish();
	}

	@Override
	protected void clean() {
		unregisterReceiver(receive);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clean unregisters the receiver that setData registered.
		clean();
	}

	class LogReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("Result", 0);
			// Any other Result is ignored, including 0, which is the value when the extra is
			// missing.
			if (result == 1) {
				final String str = intent
						.getStringExtra("MsgData");
				// post runs the text update on the view's thread.
				tvLog.post(new Runnable() {

					@Override
					public void run() {
						tvLog.setText("");
						tvLog.append(str);
					}
				});

			} else if (result == 2) {
				final String str = intent
						.getStringExtra("MsgData");
				tvLog.post(new Runnable() {

					@Override
					public void run() {
						tvLog.append(str);
					}
				});
			}
		}
	}
}
