/*
 * Lets the user set a warm light's warmth, brightness and mode in one of two ways, chosen by the
 * "Keyword" extra. With a nonzero keyword, each finished dial drag and each mode pick is broadcast
 * at once inside the app as a command carrying the device, and the light fields are written back
 * to the database on pause. With keyword 0, dial and mode changes are not sent. The last change is
 * instead kept as a function code in active and a value in val, and is handed back as result 99
 * when the screen is left. init must run before setData, because it injects the views that setData
 * attaches listeners to.
 */
package com.smart.activity.remote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.aldatix.library.entity.MsgPack;
import com.smart.activity.BaseActivity;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.view.ModePopupWindow;
import com.aldatix.library.view.MySeekBar;
import com.smart.view.MySelectView;

import java.util.Arrays;
import java.util.List;

/**
 * 调节暖光的界面
 * 
 */
public class ObtainWarmActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.bottom)
	private RelativeLayout bottom;
	private Device device;
	int old2, old3;
	/**
	 * keyWord picks the mode. active holds the function code of the last change (the listeners
	 * below use 37 for warmth, 38 for mode and 40 for brightness) and val holds its value.
	 */
	private int keyWord, active, mode,val;
	private Bitmap bgBitmap;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.in_m2)
	private MySeekBar in_m2;
	@ViewInject(R.id.seekBar_light)
	private SeekBar seekBar_light;
	@ViewInject(R.id.btn_on)
	private Button btn_on;
	@ViewInject(R.id.btn_off)
	private Button btn_off;
	@ViewInject(R.id.bt_mode)
	private Button bt_mode;
	@ViewInject(R.id.layout_2)
	private LinearLayout layout_2;
	private DbUtils db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_obtain_warm);
		init();
		setData();
	}

	@Override
	protected void init() {
		ViewUtils.inject(this);
		db = DbUtils.create(this);
		Bundle bd = getIntent().getExtras();
		device = (Device) bd.getSerializable("device");
		keyWord = bd.getInt("Keyword");
		// In live mode the controls start from the device's stored state, and mode is set before
		// addModeView reads it to preselect an item.
		if (keyWord != 0) {
			val = device.getDevice_state();
			seekBar_light.setProgress(device.getLight_light());
			in_m2.setProgress(device.getLight_warm());
			mode = device.getLight_mode();
		} else {
			device = new Device();
			val = bd.getInt("val");
			active = bd.getInt("active");
			setStartStates();
		}

		findViewById(R.id.top_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.top_center))
				.setText(R.string.adjust_warm);
		bgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_circle_warm_full);
		in_m2.setMaxProgress(255);
		in_m2.setBgBitmap(bgBitmap);

		btn_on.setOnClickListener(this);
		btn_off.setOnClickListener(this);
		top_left.setOnClickListener(this);
		bt_mode.setOnClickListener(this);
		in_m2.invalidate();
		// addModeView runs after both branches because it reads mode. In keyword-0 mode, mode is
		// set only when the preset code is 38; otherwise it stays 0.
		addModeView();

	}

	public void addModeView() {
		String[] strs = getResources().getStringArray(R.array.array_warm_mode);
		List<String> list = Arrays.asList(strs);
		// Stored modes are 1-based and list items are 0-based, so stored mode 3 preselects index
		// 2, and mode 0 passes -1.
		MySelectView msv = new MySelectView(this,mode-1);
		msv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		msv.setGravity(Gravity.CENTER);
		msv.setPadding(0, 20, 0, 40);
		msv.setBackgroundResource(R.drawable.air_withe_radius);
		msv.setBaseSetting(list, null, 0, 0, R.drawable.video_type1_selector,
				R.drawable.video_type2_selector, 2, 1);
		msv.creatView();
		layout_2.addView(msv);
		msv.setOnItemClickListener(new MySelectView.ItemClickListener() {
			@Override
			public void onItemClickListener(int position) {
				device.setLight_mode(position + 1);
				val = position+1;
				active = 38;
				if (keyWord != 0) {
					rgbLight_command(device, 38);
				}
			}
		});

	}

	/**
	 * Wraps the whole Device, not only the changed field, in a CMDCode with the screen's keyword.
	 * It broadcasts it under action "DataBroadcastReceiver", limited to this app's package.
	 */
	public void rgbLight_command(Device d, int active) {
		CMDCode cmd = new CMDCode();
		cmd.setActive(active);
		cmd.setKeyword(keyWord);
		cmd.setMsgData(d);
		Intent intent = new Intent("DataBroadcastReceiver");
		intent.putExtra("object", cmd);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Setup layout: the back arrow is hidden, save is shown and the bottom area is gone. The
	 * preset value is then put into the field its code names. Codes other than 37, 38 and 40
	 * change nothing.
	 */
	public void setStartStates() {
		findViewById(R.id.top_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_save).setOnClickListener(this);
		bottom.setVisibility(View.GONE);
		switch (active) {
		case 37:
			device.setLight_warm(val);
			break;
		case 38:
			mode = val;
			device.setLight_mode(mode);
			break;
		case 40:
			seekBar_light.setProgress(val);
			device.setLight_light(val);
			break;

		default:
			break;
		}

	}

	/**
	 * Only sets result 99, so every caller calls finish afterwards. For example, a brightness drag
	 * to 120 returns fun 40 and val 120.
	 */
	public void finish2Result() {
		Intent request = new Intent();
		request.putExtra("did", device.getDevice_id());
		request.putExtra("fun", active);
		request.putExtra("val", val);
		setResult(99, request);
	}

	@Override
	public void onBackPressed() {
		if (keyWord == 0) {
			finish2Result();
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// State is persisted only in live mode, where device holds what the user last set, and
		// before the screen below resumes and reloads its list from the stored rows.
		if (keyWord != 0) {
			saveState();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		in_m2.clear();
		super.onDestroy();

	}

	/**
	 * Finds the stored row by device name and copies the four light fields onto it. A DbException
	 * from either call is printed and otherwise ignored.
	 */
	public void saveState() {
		Device obj = null;
		try {
			obj = db.findFirst(Selector.from(Device.class).where("device_name",
					"=", device.getDevice_Name()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		obj.setLight_light(device.getLight_light());
		obj.setLight_mode(device.getLight_mode());
		obj.setLight_rgb(device.getLight_rgb());
		obj.setLight_warm(device.getLight_warm());
		try {
			db.saveOrUpdate(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The popup reports a 0-based index, which is stored plus one and sent with code 38 whatever
	 * the keyword is. Unlike the inline list, it leaves active and val unchanged.
	 */
	public void showMode() {
		String[] strs = getResources().getStringArray(R.array.array_warm_mode);
		List list = Arrays.asList(strs);
		new ModePopupWindow(this, list,
				new ModePopupWindow.ModeSelectListener() {
					@Override
					public void OnModeSelectListener(int mode) {
						device.setLight_mode(mode + 1);
						rgbLight_command(device, 38);
					}
				});
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void setData() {
		// device is read again from the extras, so from here on the listeners change the Device
		// the caller passed in.
		device = (Device) getIntent().getExtras().getSerializable("device");
		in_m2.setSeekBarChangeListener(new MySeekBar.OnSeekChangeListener() {

			@Override
			public void onStopTrackingTouch(MySeekBar seekBar) {
				// Work is done only when the finger lifts, so one drag yields one command and not
				// one per progress step.
				device.setLight_warm(seekBar.getProgress());
				val = seekBar.getProgress();
				active = 37;
				if (keyWord != 0) {
					rgbLight_command(device, 37);
				}
			}

			@Override
			public void onStartTrackingTouch(MySeekBar seekBar) {
			}

			@Override
			public void onProgressChange(MySeekBar view, int newProgress) {
				if (old2 != newProgress) {
					old2 = newProgress;
				}

			}
		});
		seekBar_light
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						device.setLight_light(seekBar.getProgress());
						val = seekBar.getProgress();
						active = 40;
						if (keyWord != 0) {
							rgbLight_command(device, 40);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (old3 != progress) {
							old3 = progress;
						}
					}
				});

	}

	/**
	 * A non-null packet is handed to UDPService through startService, and null is ignored.
	 */
	protected void sendPacket(MsgPack msgPacket) {
		if (msgPacket != null) {
			Intent service = new Intent(this.getApplicationContext(),
					UDPService.class);
			service.putExtra("msgPack", msgPacket);
			startService(service);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The on and off keys send function codes 1 and 0 without checking the keyword.
		case R.id.btn_on:
			rgbLight_command(device, 1);
			break;
		case R.id.btn_off:
			rgbLight_command(device, 0);
			break;
		// Save and the top-left arrow return the result exactly as the back key does.
		case R.id.tv_save:
			if (keyWord == 0) {
				finish2Result();
			}
			finish();
			break;
		case R.id.bt_mode:
			showMode();
			break;
		case R.id.top_left:
			if (keyWord == 0) {
				finish2Result();
			}
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void clean() {
	}

}
