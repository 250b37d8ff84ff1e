/*
 * Drives the screen for a device that opens, stops and closes over a travel time stored in its bar
 * value. Each button wraps the device in a CMDCode and broadcasts it to the app's
 * DataBroadcastReceiver. timed and startMoving then run a background thread that steps currentTime
 * once a second toward totleTime or 0, and the handler copies that value into the seek bar on the
 * main thread. isStop and isMoving are shared between the clicks and those threads, so a new run
 * can halt an old one. When the Keyword extra is 0 the screen only records settings: the command
 * buttons are hidden and leaving returns did, fun and val through finish2Result.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.view.PickerView2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed for the anonymous handler below, and InflateParams for inflating the
 * picker with a null parent.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class JuanLianActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_on)
	private Button btn_on;// 打开
	@ViewInject(R.id.seekBar1)
	private SeekBar seekBar1;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.btn_stop)
	private Button btn_stop;// 停止
	@ViewInject(R.id.btn_off)
	private Button btn_off;// 关闭
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.bt_changec)
	private ImageView bt_changec;
	@ViewInject(R.id.tv_currentprogress)
	private TextView tv_currentprogress;
	/**
	 * 初始化变量
	 */
	private Device device;
	private Gson gson;
	// 当前功能
	private int active = 0;
	// 用于记录打开或关闭的值
	private int val = 0;
	// 移动定义的常用变量
	boolean isMoving;
	// The stop button sets this, and timed sets it briefly. The stepping loops check it each
	// second and exit when it is true, which leaves currentTime where it stopped.
	boolean isStop;
	// This is the full travel time in seconds and also the seek bar maximum. It defaults to 90
	// when the device's bar is 0.
	int totleTime;
	// This is the estimated position in seconds, from 0 (where closing stops) to totleTime (where
	// opening stops). Only the moving threads and the time picker change it.
	int currentTime;
	// 定义捕捉广播的变量
	private CurtainReceiver curtainReceiver;
	// 定义键值
	private int keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		// The bar only mirrors the simulated position, so the user cannot drag it.
		seekBar1.setEnabled(false);// 限定不可触摸事件
		gson = new Gson();
		register();
		Bundle bd = getIntent().getExtras();
		device = (Device) bd.getSerializable("device");
		// Keyword picks the mode. Its value 0, which is also what getInt returns when the extra is
		// absent, means the settings-only mode.
		keyWord = bd.getInt("Keyword");
		if (keyWord != 0) {
			val = device.getDevice_state();
		} else {
			// In settings mode the back arrow is hidden and a save button replaces it. Save
			// returns the result the same way back does.
			val = bd.getInt("val");
			findViewById(R.id.top_left).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_save).setOnClickListener(this);
		}
		// A bar of 0 falls back to 90 seconds. For example, bar 0 gives a max of 90 and bar 45
		// gives a max of 45.
		seekBar1.setMax(device.getBar() == 0 ? 90 : device.getBar());
		totleTime = device.getBar() == 0 ? 90 : device.getBar();
		// The position always starts at 0 when the screen opens, not at the device's stored state.
		seekBar1.setProgress(0);
		bt_changec.setVisibility(View.GONE);
		tv_currentprogress.setText("0%");
		top_center.setText(device.getDevice_Name());
	}

	// 命令发送的方法
	public void curtain_bar_command(Device d, int active) {
		/**
		 * 创建对象，封装消息,发送窗帘指令的时候需要返回实体类的
		 */
		CMDCode cmd = new CMDCode();
		// onClick sends 0x01 to open, 0x02 to stop and 0x00 to close, and the picker sends 0x2B.
		// The keyword comes from the Keyword extra, so settings mode sends 0.
		cmd.setActive(active);
		cmd.setKeyword(keyWord);
		cmd.setMsgData(d);
		Intent intent = new Intent("DataBroadcastReceiver");
		// setPackage limits delivery to receivers in this app's package. Replies come back later
		// through CurtainReceiver, not as a return value.
		intent.setPackage(getPackageName());
		intent.putExtra("object", cmd);
		sendBroadcast(intent);
	}

	@Override
	protected void setData() {

	}

	private void register() {
		curtainReceiver = new CurtainReceiver();
		IntentFilter filter = new IntentFilter(
				"com.aldatix.activity.mainactivity.receiver");
		// The receiver is registered here during init and removed in onDestroy.
		registerReceiver(curtainReceiver, filter);
	}

	@Override
	protected void addListener() {
		// In settings mode no command button is shown, so no command or movement can start from
		// this screen.
		if (keyWord == 0) {
			btn_on.setVisibility(View.GONE);
			btn_stop.setVisibility(View.GONE);
			btn_off.setVisibility(View.GONE);
		}
		btn_on.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
		btn_off.setOnClickListener(this);
		top_left.setOnClickListener(this);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The released position is stored as the device's bar, and the function is marked
				// 0x23 for finish2Result.
				int progress = seekBar.getProgress();
				device.setBar(progress);
				active = 0x23;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The percentage is rounded from the ratio. For example, progress 45 of max 90
				// gives 50.0, shown as 50%.
				float p = ((float) progress / (float) seekBar.getMax()) * 100;
				int np = Math.round(p);
				tv_currentprogress.setText(getString(R.string.tv_currentprogress)+ np
						+ "%");
			}
		});
	}

	@Override
	protected void clean() {

	}

	@Override
	protected void onDestroy() {
		// This pairs with register() in init.
		unregisterReceiver(curtainReceiver);
		super.onDestroy();
	}

	@OnClick(R.id.bt_changec)
	public void timeClick(View v) {
		showTimeSet();
	}

	// This only sets the result; the callers finish afterward. It returns result code 99. val is
	// the device's bar, which the time picker overwrites with the new travel time.
	public void finish2Result() {
		Intent request = new Intent();
		request.putExtra("did", device.getDevice_id());// 设备ID
		request.putExtra("fun", active);// 用户发送的功能码
		request.putExtra("val", device.getBar());// 卷帘的位置
		setResult(99, request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In settings mode, back reports the result first, and then the default handling finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyWord == 0) {
				finish2Result();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 当前功能 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Open sends 0x01 and counts up, and close sends 0x00 and counts down. Stop only sets
		// isStop, which stays true until the next timed call clears it.
		case R.id.btn_on:
			curtain_bar_command(device, 0x01);
			timed(true);
			break;
		case R.id.btn_stop:
			curtain_bar_command(device, 0x02);
			isStop = true;
			break;
		case R.id.btn_off:
			curtain_bar_command(device, 0x00);
			timed(false);
			break;
		case R.id.bt_changec:
			curtain_bar_command(device, 0x2A);
			break;
		// Save and back both report the result only in settings mode, then close the screen.
		case R.id.tv_save:
			if (keyWord == 0) {
				finish2Result();
			}
			finish();
			break;
		case R.id.top_left:
			if (keyWord == 0) {
				finish2Result();
			}
			finish();
			break;
		}
	}

	/** 时间设置弹窗 */
	PopupWindow pop = null;

	public void showTimeSet() {
		// The popup and its picker listeners are built once and reused on later calls.
		if (pop == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.picker_layout,
					null);
			pop = new PopupWindow(v);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			parseView(v);
			// A background drawable is set so that the outside-touch setting can dismiss the
			// popup.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
		}
		pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	// These hold the last picked minutes and seconds. Both start at 0 and change only when a
	// picker reports a selection.
	int min;
	int sec;

	public void parseView(View v) {
		PickerView2 pv_m = (PickerView2) v.findViewById(R.id.min_pv);
		PickerView2 pv_s = (PickerView2) v.findViewById(R.id.sec_pv);
		TextView tv_sure = (TextView) v.findViewById(R.id.tv_sure);

		List<String> seconds = new ArrayList<String>();
		List<String> mins = new ArrayList<String>();

		// Seconds run from 00 to 59, zero-padded. Minutes are only 00 and 01, so the longest time
		// is 1:59, or 119 seconds.
		for (int i = 0; i < 60; i++) {
			seconds.add(i < 10 ? "0" + i : "" + i);
		}
		pv_s.setData(seconds);
		for (int i = 0; i < 2; i++) {
			mins.add(i < 10 ? "0" + i : "" + i);
		}
		pv_m.setData(mins);

		pv_m.setOnSelectListener(new PickerView2.onSelectListener() {
			@Override
			public void onSelect(String text) {
				min = Integer.parseInt(text);
			}
		});
		pv_s.setOnSelectListener(new PickerView2.onSelectListener() {
			@Override
			public void onSelect(String text) {
				sec = Integer.parseInt(text);
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 总时间设置事件
				 */
				totleTime = min * 60 + sec;
				// The new travel time is min*60+sec. It is also stored as the device's bar, which
				// the 0x2B command and finish2Result carry.
				device.setBar(totleTime);
				// The position keeps the same percentage of the new time. For example, progress 45
				// of 90 is 50%, so a new time of 60 seconds places it at round(60*50/100) = 30.
				int progress = seekBar1.getProgress();
				float p = ((float) progress / (float) seekBar1.getMax()) * 100;
				int np = Math.round(p);
				// 获取当前进度
				int currentProgress = Math.round((float) totleTime * np / 100);
				// The maximum is raised first so that the new progress is not clamped to the old
				// maximum.
				seekBar1.setMax(totleTime);
				currentTime = currentProgress;
				seekBar1.setProgress(currentProgress);
				curtain_bar_command(device, 0x2B);
				pop.dismiss();
			}
		});
	}

	public void timed(final boolean isOn) {
		// If a run is in progress, a new thread raises isStop for one second so the old loop sees
		// it and exits. It then clears isStop and starts the new direction, keeping the sleep off
		// the main thread.
		if (isMoving) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					isStop = true;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isStop = false;
					if (isOn) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		} else {
			// Nothing is moving, so the run starts at once, clearing any stop left by the stop
			// button.
			isStop = false;
			if (isOn) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	// This runs on the main thread. what 0 copies currentTime into the seek bar, and 1 and 2 start
	// moving up or down.
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 刷新进度
			if (msg.what == 0) {
				seekBar1.setProgress(currentTime);
			}
			if (msg.what == 1) {
				startMoving(true);
			}
			if (msg.what == 2) {
				startMoving(false);
			}
		};
	};

	// Each run changes the position by one per second. For example, opening from 0 with totleTime
	// 90 takes 90 seconds and posts 90 updates.
	public void startMoving(final boolean isOn) {
		if (isOn) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop ends at totleTime or when it sees isStop, and isMoving is cleared
					// on either exit.
					while (currentTime < totleTime) {
						if (!isStop) {
							isMoving = true;
							currentTime++;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						} else {
							break;
						}
					}
					isMoving = false;
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (currentTime > 0) {
						if (!isStop) {
							currentTime--;
							isMoving = true;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						} else {
							break;
						}
					}
					isMoving = false;
				}
			}).start();
		}
	}

	/**
	 * ******************* 广播接收器 显示数据
	 * **********************
	 * **/
	/** 设备 */
	public class CurtainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A reply carries a JSON string with Active, Result and Keyword. For keyword 0x0500 or
			// 0x3100 it also carries a MsgData device.
			String jsonStr = intent.getStringExtra("jsonStr");
			try {
				JSONObject json = new JSONObject(jsonStr);
				int active = json.getInt("Active");// 命令

				int result = json.getInt("Result");// 结果
				// 返回的数值
				int keyword = json.getInt("Keyword");// 回应的键值
				if (keyword == 0x0500 || keyword == 0x3100) {
					JSONObject deveceJson = json.getJSONObject("MsgData");
					Device d = gson.fromJson(deveceJson.toString(),
							Device.class);
					// Only a successful 0x2B reply for device type 0x012d changes the screen: its
					// bar becomes the seek bar maximum.
					if (d.getDevice_type() == 0x012d) {
						if (result == 1) {
							switch (active) {
							case 0x2B:
								seekBar1.setMax(d.getBar());
								break;

							default:
								break;
							}
						}
					}
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key is logged, and the reply is ignored.
				e.printStackTrace();
			}
		}
	}
}
