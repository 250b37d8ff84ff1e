/*
 * Keeps an in-memory list of timers filled only by broadcast replies, and sends query, add, delete
 * and edit requests as CMDCode broadcasts with keyword 2304 to the "DataBroadcastReceiver" action
 * in this package. init creates the list and the adapter, registers TimerReceiver for
 * "TimerListReceiver", then sends active 25 with an empty Timer; setData attaches the adapter. Row
 * actions arrive through msg(), edits go to EditTimerActivity and return through onActivityResult,
 * and the field timer holds the row being edited so a cancel can restore it. Successful deletes
 * are matched by timer id through deleteTimer.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.adapter.SupervisorAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Timer;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "ShowToast" }) public class ManageTimerActivity extends BaseActivity implements
		SendMsg {

	// list
	@ViewInject(R.id.listView)
	private ListView lv;

	// title
	@ViewInject(R.id.top_left)
	private TextView back;
	@ViewInject(R.id.top_right)
	TextView addTimer;
	@ViewInject(R.id.top_center)
	private TextView topInfo;

	DbUtils db;
	private List<Timer> list;
	private SupervisorAdapter adapter;

	// Timer last passed to msg(); re-added to list when an edit is cancelled.
	Timer timer;
	private TimerReceiver timerReceiver;

	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 65535:
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}// switch
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_scene);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		db = DbUtils.create(this);
		topInfo.setText(R.string.timer_manage);
		if (list == null)
			list = new ArrayList<Timer>();
		// The list exists before the adapter, so the adapter and the receiver work on the same
		// instance.
		adapter = new SupervisorAdapter(list, this, this);
		register();
		// Sent after register(), so the receiver is already listening when the reply comes back.
		sendCMD(25, new Timer());
		showToast(R.string.searching_data);
	}

	@Override
	protected void setData() {
		lv.setAdapter(adapter);
	}

	@Override
	protected void addListener() {

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		addTimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ManageTimerActivity.this, EditTimerActivity.class);
				ManageTimerActivity.this.startActivityForResult(intent, 14);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	@Override
	protected void clean() {
		unregisterReceiver(timerReceiver);
	}

	private void sendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		// Keyword 2304 is what sets timer requests apart from the scene (2048) and camera (4864)
		// screens, which use the same envelope.
		cmd.setKeyword(2304);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	@Override
	public void msg(Object obj, int active) {
		timer = (Timer) obj;
		switch (active) {
		case 15:
			sendCMD(active, timer);
			showToast(R.string.timer_delecting);
			break;
		case 16:
			Intent i = new Intent(this, EditTimerActivity.class);
			i.putExtra(Timer.class.getName(), timer);
			// Removed after the intent is filled, so the edit page still receives the timer; a
			// cancel re-adds it.
			list.remove(timer);
			startActivityForResult(i, 16);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 14) {
			switch (resultCode) {
			// Only RESULT_OK sends an add; the list is changed later by the receiver.
			case RESULT_OK:
				Timer timer = (Timer) data.getSerializableExtra(Timer.class.getName());
				sendCMD(14, timer);
				showToast(R.string.timer_adding);
				break;
			default:
				break;
			}
		} else if (requestCode == 16) {
			switch (resultCode) {
			case RESULT_OK:
				Timer timer = (Timer) data.getSerializableExtra(Timer.class.getName());
				sendCMD(16, timer);
				showToast(R.string.timer_modifying);
				break;
			case RESULT_CANCELED:
				list.add(this.timer);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void showToast(String str) {
		Toast.makeText(this, str, 5000).show();
	}

	private void register() {
		timerReceiver = new TimerReceiver();
		IntentFilter filter = new IntentFilter("TimerListReceiver");
		registerReceiver(timerReceiver, filter);
	}

	/**
	 * 判断是否已存在相同的数据
	 * 
	 * @param list
	 * @param timer
	 * @return
	 */
	public boolean isHave(List list, Timer timer) {
		// Matches on getTimer_id, so a reply for a timer already listed is not added again; a null
		// or empty list returns false.
		boolean flag = false;
		if (list == null || list.size() == 0) {
			return flag;
		} else {
			for (int i = 0; i < list.size(); i++) {
				Timer mTimer = (Timer) list.get(i);
				if (mTimer.getTimer_id() == timer.getTimer_id()) {
					flag = true;
					break;
				}// if
			}// for
		} // else
		return flag;
	}
	/**
	 * 从list里面删除对应的数据
	 * @param list
	 * @param timer
	 */
	public void deleteTimer(List list,Timer timer){
		// Removes the first entry with the same timer_id, so a delete works even when the reply
		// holds a different object. For example, ids [3, 7] with id 7 removes index 1 and stops. A
		// null or empty list does nothing.
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Timer mTimer = (Timer) list.get(i);
			if (mTimer.getTimer_id() == timer.getTimer_id()) {
				// Breaking right after remove(i) means the loop never moves on over the shifted
				// elements.
				list.remove(i);
				break;
			}// if
		}// for
	}

	class TimerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TimerListReceiver")) {
				Timer timer = (Timer) intent.getSerializableExtra(Timer.class.getName());
				int active = intent.getIntExtra("Active", 0);
				int result = intent.getIntExtra("Result", 0);
				// A failure only shows a toast; the remembered timer is not restored here.
				if (result == 1) {
					showToast(R.string.successful_operation);
				} else {
					showToast(R.string.operation_failed);
				}
				if (active == 14 && result == 1) {
					if (!isHave(list, timer)) {
						list.add(timer);
						adapter.notifyDataSetChanged();
					}
				} else if (active == 15 && result == 1) {
					// The adapter is refreshed even when no id matched.
					deleteTimer(list, timer);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}// class
