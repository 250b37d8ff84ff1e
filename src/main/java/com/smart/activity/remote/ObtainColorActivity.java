/*
 * Drives a light from a colour dial, a brightness bar, a mode selector and on/off buttons. In
 * control mode (keyWord nonzero), init loads the passed Device, each finished gesture updates it
 * and broadcasts a CMDCode with its code (37 colour, 38 mode, 40 brightness, 1 or 0 power), and
 * onPause writes the light fields back to the stored row. In pick mode, init restores the earlier
 * choice from active and val and hides the bottom controls. Gestures then only record active and
 * val, which finish2Result returns as result 99.
 */
package com.smart.activity.remote;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.aldatix.library.view.MyCircle;
import com.smart.activity.BaseActivity;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.view.ModePopupWindow;
import com.smart.view.MySelectView;

import java.util.Arrays;
import java.util.List;

/**
 * Light screen for color, brightness and mode. keyWord 0 means pick mode, which returns the last
 * change as a result. Otherwise each change is broadcast and saved on pause.
 */
@SuppressLint("UseValueOf")
public class ObtainColorActivity extends BaseActivity {
	@ViewInject(R.id.seekBar1)
	SeekBar sb1;
	@ViewInject(R.id.obtaincolroview)
	MyCircle colorView;
	@ViewInject(R.id.btn_on)
	Button btn_on;
	@ViewInject(R.id.btn_off)
	Button btn_off;
	@ViewInject(R.id.layout_2)
	LinearLayout layout_2;
	@ViewInject(R.id.bottom)
	RelativeLayout bottom;
	@ViewInject(R.id.bt_mode)
	Button bt_mode;
	private Device device;
	int old,old1,old2;
	/**
	 * In pick mode, active and val hold the code and value of the last change, which are the ones
	 * returned; mode is 1-based.
	 */
	private int keyWord,active,val,mode;
	private DbUtils db;
	boolean isInit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_obtain_color);
		init();
		setData();
	}

	@Override
	protected void init() {
		ViewUtils.inject(this);
		db = DbUtils.create(this);
		Bundle bd = getIntent().getExtras();
		// A Device extra is read in both modes, and every later step uses it.
		device = (Device) bd.getSerializable("device");
		keyWord = bd.getInt("Keyword");
		if (keyWord != 0) {
			val = device.getDevice_state();
			sb1.setProgress(device.getLight_light());
			colorView.setStartAngle(device.getLight_rgb_angle());
			mode = device.getLight_mode();
		} else {
			val = bd.getInt("val");
			active = bd.getInt("active");
			setStartStates();
		}
		// A maximum of 360 makes the dial progress a degree, the same unit stored as
		// light_rgb_angle.
		colorView.setMaxProgress(360);
		findViewById(R.id.top_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.top_center)).setText(R.string.adjust_color);
		colorView.invalidate();
		addModeView();
	}
	public void setStartStates(){
		bottom.setVisibility(View.GONE);
		findViewById(R.id.top_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
		// Only the setting named by the earlier code is restored; 37 sets the colour on the device
		// only, while 40 also moves the bar.
		switch (active) {
		case 37:
			device.setLight_rgb(val);
			break;
		case 38:
			mode = val;
			break;
		case 40:
			sb1.setProgress(val);
			device.setLight_light(val);
			break;
		}
		
	}
	
	public void addModeView() {
		String[] strs = getResources().getStringArray(R.array.array_light_mode);
		List<String> list = Arrays.asList(strs);
		// The selector takes a 0-based index, so mode 3 selects index 2 and mode 0 passes -1.
		MySelectView msv = new MySelectView(this, mode - 1);
		msv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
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
				// position + 1 turns the selector index back into the 1-based mode, e.g. index 0
				// gives mode 1.
				device.setLight_mode(position+1);
				val = position+1;
				active = 38;
				if(keyWord != 0){
				rgbLight_command(device, 38);
				}
			}
		});
		

	}
	public void finish2Result() {
		Intent request = new Intent();
		request.putExtra("did", device.getDevice_id());
		request.putExtra("fun", active);
		request.putExtra("val", val);
		System.out.println("rgb_val:"+device.getLight_rgb());
		this.setResult(99, request);
	}
	@OnClick({R.id.top_left,R.id.tv_save})
	public void onBack(View view){
		if(keyWord == 0){
			finish2Result();
		}
		finish();
	}
	@Override
	public void onBackPressed() {
		if(keyWord == 0){
			finish2Result();
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Saved before the screen below resumes and reloads its list from the stored rows.
		if(keyWord != 0){
		saveState();}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		colorView.clear();
		super.onDestroy();
	}
	/**
	 * Matches on device_name and takes the first row. If the lookup fails or finds nothing,
	 * nothing is saved. Only the five light fields are copied; the row's other columns keep their
	 * stored values.
	 */
	public void saveState(){
		Device obj = null;
		try {
			obj = db.findFirst(Selector.from(Device.class).where(
					"device_name", "=",
					device.getDevice_Name()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (obj == null) {
			return;
		}
		obj.setLight_light(device.getLight_light());
		obj.setLight_mode(device.getLight_mode());
		obj.setLight_rgb(device.getLight_rgb());
		obj.setLight_warm(device.getLight_warm());
		obj.setLight_rgb_angle(device.getLight_rgb_angle());
		try {
			db.saveOrUpdate(obj);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The whole device goes as message data, so the receiver gets every current light field, not
	 * only the one active names.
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
	public void showMode(){
		String[] strs = getResources().getStringArray(R.array.array_light_mode);
		List list = Arrays.asList(strs);
		new ModePopupWindow(this,list, new ModePopupWindow.ModeSelectListener() {
			
			@Override
			public void OnModeSelectListener(int mode) {
				// The pop-up reports a 0-based mode; unlike the inline selector, this path does
				// not update active or val.
				device.setLight_mode(mode+1);
				rgbLight_command(device, 38);
			}
		});
	}
	@Override
	protected void setData() {
		bt_mode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMode();
			}
		});
		btn_on.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			rgbLight_command(device, 1);	
			}
		});
		btn_off.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rgbLight_command(device, 0);
			}
		});

		sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				device.setLight_light(progress);
				active = 40;
				val = progress;
				if(keyWord != 0){
				rgbLight_command(device, 40);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(old1 != progress){
					old1 = progress;
				}
			}
		});
		colorView.setSeekBarChangeListener(new MyCircle.OnSeekChangeListener() {
			@Override
			public void onStopTrackingTouch(MyCircle seekBar) {
				// Adds 0x01000000 as plain int addition, changing only the top byte, e.g.
				// 0x00FF0000 becomes 0x01FF0000.
				int color = seekBar.getColor() + 0x01000000;
				System.out.println("colorStr:" + color);
				device.setLight_rgb(color);
				// The dial angle is stored next to the colour, so init can restore the dial with
				// setStartAngle.
				device.setLight_rgb_angle(seekBar.getProgress());
				active=37;
				val = color;
				if(keyWord != 0){
				rgbLight_command(device, 37);
				}
			}

			@Override
			public void onStartTrackingTouch(MyCircle seekBar) {

			}

			@Override
			public void onProgressChange(MyCircle view, int newProgress) {
				int progress = 360 - newProgress;
				if (old != progress) {
					old = progress;
				}
			}

		});
	}

	// 将byte数据转化为String类型的数据
	private static char findHex(byte b) {
		// t is a nibble from byteToString; a negative value from -8 to -1 gains 16, so -6 becomes
		// 10 and is written as 'A'.
		int t = new Byte(b).intValue();
		t = t < 0 ? t + 16 : t;
		if ((0 <= t) && (t <= 9)) {
			return (char) (t + '0');
		}
		return (char) (t - 10 + 'A');
	}

	public static String byteToString(byte b) {
		byte high, low;
		byte maskHigh = (byte) 0xf0;
		byte maskLow = 0x0f;
		// The byte mask sign-extends, so a negative byte gives a negative high nibble that findHex
		// corrects: 0xA5 (-91) masks to -96, shifts to -6 and prints as "A", and the low nibble 5
		// prints as "5", giving "A5".
		high = (byte) ((b & maskHigh) >> 4);
		low = (byte) (b & maskLow);
		StringBuffer buf = new StringBuffer();
		buf.append(findHex(high));
		buf.append(findHex(low));
		return buf.toString();
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void clean() {

	}
}
