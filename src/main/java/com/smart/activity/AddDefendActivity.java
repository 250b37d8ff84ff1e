/*
 * Collects a new alarm sensor's name, type, siren and message flags and add mode, and hands the
 * result back to the calling screen as a Defend. The type choices are a row of views built in
 * setTypeView, and the tag of the tapped view becomes the type code. In the first add mode the
 * user must fetch a code from the alarm. The get-code button broadcasts command 34 and starts a 10
 * second timer; DefendReceiver, registered in init and unregistered in onDestroy, stops the timer
 * and fills in the code from the reply. Save checks the inputs and returns the Defend with result
 * 99 or 100.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.entity.CMDCode;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加设备界面
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class AddDefendActivity extends BaseActivity {

	@ViewInject(R.id.ll_device_type)
	private LinearLayout ll_device_type;
	@ViewInject(R.id.cb_one_add)
	CheckBox cb_one_add;

	@ViewInject(R.id.cb_two_add)
	CheckBox cb_two_add;

	@ViewInject(R.id.cb_warning)
	CheckBox cbWarning;

	@ViewInject(R.id.cb_message)
	CheckBox cbMessage;

	@ViewInject(R.id.btn_save)
	private Button btnSave;

	@ViewInject(R.id.ll_getCode)
	private LinearLayout ll_getCode;

	@ViewInject(R.id.tv_code)
	private TextView tv_code;

	@ViewInject(R.id.et_name)
	ClearEditText etName;

	@ViewInject(R.id.cb_relayed)
	private CheckBox cbRelayed;

	@ViewInject(R.id.btn_getCode)
	private Button btn_getCode;

	// Type code taken from the tag of the chosen type view; 0 means none chosen yet, which save
	// rejects.
	private int type;

	// 接收回馈的广播
	DefendReceiver mDefendReceiver;

	private String name;

	private Defend df;

	List<Device> relays;
	// 关联的中继器id
	int relay_id = 0;

	// Set to 1 or 0 by the warning and message boxes, and copied into the Defend on save.
	private int siren, message;
	// Holds at most one ImageView, the one shown as selected, so the next tap can reset it.
	private List list;
	private ProgressDialog	pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_defend);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		// Registered here and unregistered in onDestroy, so the receiver is released when the
		// screen goes away.
		register();
		setTypeView();
		pd = new ProgressDialog(this);
		relays = new ArrayList<Device>();
		final DbUtils db = DbUtils.create(this);
		// Loads saved devices whose relayed column is "yes" off the main thread; the field is
		// replaced only when the query finishes, and a null result becomes an empty list.
		new Thread() {
			public void run() {
				try {
					relays = db.findAll(Selector.from(Device.class).where("relayed", "=", "yes"));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (relays == null) {
					relays = new ArrayList<Device>();
				}
			};
		}.start();
		df = new Defend();
	}

	@Override
	protected void setData() {
		((TextView) findViewById(R.id.top_center)).setText(R.string.new_alarm);
		findViewById(R.id.top_right).setVisibility(View.GONE);
		// The first add mode is the default, so the code row starts visible.
		cb_one_add.setChecked(true);
		ll_getCode.setVisibility(View.VISIBLE);
	}

	@Override
	protected void addListener() {
		// The two boxes act like a pair of radio buttons: ticking one unticks the other, and only
		// the first mode shows the code row. Unticking a box directly does neither.
		cb_one_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_two_add.setChecked(false);
					if (ll_getCode.getVisibility() != View.VISIBLE) {
						ll_getCode.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		cb_two_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_one_add.setChecked(false);
					ll_getCode.setVisibility(View.GONE);
				}
			}
		});

		cbWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					siren = 1;
				} else {
					siren = 0;
				}
			}
		});

		cbMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					message = 1;
				} else {
					message = 0;
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = etName.getText().toString().trim();
				String code = tv_code.getText().toString().trim();
				if (name.equals("")) {
					showToast(R.string.enter_name);
					etName.setShakeAnimation();
				} else if (type == 0) {
					showToast(R.string.select_type);
				} else {
					df.setMessage(message);
					df.setName(name);
					df.setSiren(siren);
					df.setType(type);
					// The first mode cannot be saved until a code has come back from the alarm; with
					// neither box ticked the first mode is used, as the result code below does.
					if (!cb_two_add.isChecked() && TextUtils.isEmpty(code)) {
						showToast(R.string.connect_alarm);
					} else {
						// The second mode stores "-1" as the alarm code and returns result 100;
						// the first stores the fetched code and returns 99. Both carry Active 14.
						if (cb_two_add.isChecked()) {
							df.setAlarm_code("-1");
						} else {
							df.setAlarm_code(code);
						}
						Intent intent = new Intent(AddDefendActivity.this, ManageDefendActivity.class);
						intent.putExtra(Defend.class.getName(), df);
						intent.putExtra("Active", 14);
						if (cb_two_add.isChecked()) {
							setResult(100, intent);
						} else {
							setResult(99, intent);
						}
						finish();
					}
				}
			}
		});
		btn_getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				pd.setMessage(getString(R.string.connecting_alarm));
				pd.show();
				
				// Asks the alarm for a new code with command 34 and an empty alarm code; the reply
				// comes back through DefendReceiver.
				Defend de = new Defend();
				de.setAlarm_code("");
				sendCMD(34, de);
				timeOut();
			}
		});
	}
	
	public void timeOut(){
		// Any reply must arrive within 10 seconds, or the timeout message is shown. A timeout still
		// pending from an earlier tap is cancelled, so only the newest one runs.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The task runs on the timer's own thread, so it posts to handler to touch the dialog and
		// toast on the main thread, then stops its timer.
		task = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				this.cancel();
				timer.cancel();
				timer = null;
			}
		};
		timer.schedule(task, 10000);
	}

	// Packs the payload with keyword 5376 and the given active code, and broadcasts it to this
	// app's DataBroadcastReceiver action only.
	private void sendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(5376);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	private void register() {
		mDefendReceiver = new DefendReceiver();
		IntentFilter filter = new IntentFilter("DefendListReceiver");
		registerReceiver(mDefendReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mDefendReceiver);
		super.onDestroy();
	}

	// Runs on the main thread when the timeout task fires: closes the progress dialog if it is
	// still open and reports the timeout.
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(pd.isShowing()){
				pd.dismiss();
			}
			showToast(R.string.time_out);
		}
	};
	
	Timer timer;
	TimerTask task;
	
	/**
	 * 弹出选择的中继器列表
	 */
	private void createDialog() {
		ArrayAdapter<Device> adapter = new ArrayAdapter<Device>(this, android.R.layout.simple_list_item_single_choice,
				relays);
		new AlertDialog.Builder(this).setTitle(R.string.select_a_repeater)
				.setSingleChoiceItems(adapter, -1, listener)
				.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (relay_id != 0) {
							df.setRelayed_id(relay_id);
							Intent intent = new Intent(AddDefendActivity.this, ManageDeviceActivity.class);
							intent.putExtra(Defend.class.getName(), df);
							intent.putExtra("Active", 33);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							showToast(R.string.no_device);
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 列表点击事件
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		// dialog:弹框 which:哪一个
		@Override
		public void onClick(DialogInterface dialog, int which) {
			relay_id = relays.get(which).getDevice_id();
		}
	};

	@OnClick(R.id.top_left)
	public void back(View view) {
		finish();
	}

	/**
	 * 接收回馈的广播类
	 */
	class DefendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A reply stops the pending timeout, so the timeout message never follows a handled
			// reply.
			if(timer != null){
				task.cancel();
				timer.cancel();
				timer = null;
			}
			
			Defend defend = (Defend) intent.getSerializableExtra(Defend.class.getName());
			int active = intent.getIntExtra("Active", 0);
			int result = intent.getIntExtra("Result", 0);
			if(pd.isShowing()){
				pd.dismiss();
			}
			// Result 1 means success; only a successful reply to command 34 fills the code field,
			// which save then needs in the first mode.
			if (result == 1) {
				showToast(R.string.successful_operation);

				if (active == 34) {
					String code = defend.getAlarm_code();
					tv_code.setText(code);
				}
			} else {
				showToast(R.string.operation_failed);
			}
		}
	}

	public void setTypeView() {
		// Eight labels in display order; the position decides the tag set below.
		String[] types = new String[] { getString(R.string.magnetic), getString(R.string.smoke_sense),
				getString(R.string.gas_flu), getString(R.string.infrared_shooting),
				getString(R.string.mobile_detection),getString(R.string.rain_feel),getString(R.string.fingerprint_lock), getString(R.string.others) };

		list = new ArrayList();
		
		for (int i = 0; i < types.length; i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.widget_item_cb_tv, null);
			// Tags run 402 to 408 for the first seven labels, and the last label gets 499.
			// Example: magnetic at index 0 gets 402, fingerprint lock at index 6 gets 408. The
			// mobile detection item is built with tag 406 but hidden.
			if (i == types.length - 1) {
				v.setTag(499);
			} else {
				v.setTag(i + 402);
			}
			if(types[i].equals(getString(R.string.mobile_detection))){
				v.setVisibility(View.GONE);
			}
			TextView deviceName = (TextView) v.findViewById(R.id.tv_type_name);
			deviceName.setText(types[i]);
			ll_device_type.addView(v);

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The casts below expect the item view to be a LinearLayout whose first child
					// is a LinearLayout holding the ImageView at index 0.
					type = (Integer) view.getTag();
					LinearLayout ll_p = (LinearLayout) view;
					LinearLayout ll = (LinearLayout) ll_p.getChildAt(0);
					// Resets the previously highlighted image before highlighting this one, so
					// only one type looks selected.
					if (list.size() != 0) {
						ImageView temp = (ImageView) list.get(0);
						temp.setBackgroundResource(R.drawable.iv_define_type_bg0);
						list.clear();
					}
					ImageView btn = (ImageView) ll.getChildAt(0);
					btn.setBackgroundResource(R.drawable.iv_define_type_bg);
					list.add(btn);
				}
			});
		}
	}

	@Override
	protected void clean() {
		
	}
}
