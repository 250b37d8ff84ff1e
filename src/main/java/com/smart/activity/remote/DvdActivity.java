/*
 * Runs a DVD remote screen that turns each key press into a command code. Every grid item, arrow,
 * OK or power press sets active and calls sendCMD, which broadcasts a CMDCode inside this app only
 * when keyword is nonzero. With keyword 0 the screen picks a key: power starts on, and back or
 * save returns the device id and the last active code as result 99. Keys other than power do
 * nothing while powerState and isDebug are both false. onCreate runs init, then setData, then
 * addListener, because the grid listener reads ad_input and list_active_input.
 */
package com.smart.activity.remote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.activity.BaseActivity;
import com.smart.adapter.AirDialogAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.utils.LayoutUtile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DvdActivity extends BaseActivity {

	@ViewInject(R.id.gv_bottom)
	private GridView gv_bottom;
	@ViewInject(R.id.air_rl_top)
	private LinearLayout air_rl_top;
	@ViewInject(R.id.iv_voice)
	private ImageView iv_voice;
	@ViewInject(R.id.iv_off)
	private ImageView iv_off;
	@ViewInject(R.id.iv_on)
	private ImageView iv_on;
	@ViewInject(R.id.iv_info)
	private TextView iv_info;
	@ViewInject(R.id.tv_use_mode)
	private TextView tv_use_mode;

	/**
	 * The grid position indexes list_active_input directly, so its order and length must match
	 * R.array.array_dvd; list_active_digital plays the same role for the digit pop-up.
	 */
	private List list_data, list_active_input, list_active_digital;
	private AirDialogAdapter ad_input, ad_digital;
	/**
	 * keyword 0 selects pick mode; active holds the code of the last key, read both by sendCMD and
	 * by finish2Result.
	 */
	private int keyword, active;
	private PopupWindow pop;
	private boolean powerState = true;
	/**
	 * flag_voice flips on each voice tap and is passed to every LayoutUtile sound call; isDebug
	 * lets keys act while power is off and makes sendCMD use keyword 8448.
	 */
	private boolean flag_voice, isDebug;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_dvd_new);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			device = (Device) b.get("device");
		}
		keyword = intent.getIntExtra("Keyword", 0);
		if (keyword == 0) {
			// The incoming key code is handed to DefaultClick with iv_info, so the earlier choice
			// is shown on entry, and it stays the result until another key is pressed.
			int active_pass = b.getInt("active");
			DefaultClick.deFaultClick(this, iv_info, active_pass);
			active = active_pass;
			tv_use_mode.setVisibility(View.INVISIBLE);// 隐藏模式变换
			powerState = true;
			air_rl_top.setBackgroundResource(R.drawable.air_bg_on);
			findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
			findViewById(R.id.back_word).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
		} else {
			// In control mode the screen starts off, so only power, voice and the mode toggle
			// respond until iv_on is pressed.
			powerState = false;
			air_rl_top.setBackgroundResource(R.drawable.air_bg_off);
		}
		gv_bottom.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A tag of true means use mode; modeChangeClick flips it on each tap.
		tv_use_mode.setTag(true);
		iv_info.setTextColor(Color.RED);
	}

	@OnClick(R.id.iv_voice)
	public void voiceOnClick(View v) {
		if (!flag_voice) {
			iv_voice.setImageResource(R.drawable.remote_voice_mute);
		} else {
			iv_voice.setImageResource(R.drawable.remote_voice);
		}
		flag_voice = !flag_voice;
	}

	@Override
	protected void setData() {
		String[] data = getResources().getStringArray(R.array.array_dvd);
		list_data = Arrays.asList(data);
		ad_input = new AirDialogAdapter(list_data, this, 4);
		gv_bottom.setAdapter(ad_input);
		list_active_input = new ArrayList();
		list_active_input.add(140);
		list_active_input.add(139);
		list_active_input.add(0);
		list_active_input.add(143);
		list_active_input.add(142);
		list_active_input.add(133);
		list_active_input.add(141);
		list_active_digital = new ArrayList();
		// i from 0 to 8 adds 101 to 109, and i = 9 adds 100, so the tenth digit position maps to
		// 100.
		for (int i = 0; i < 10; i++) {
			if (i < 9) {
				list_active_digital.add(i + 1 + 100);
			} else {
				list_active_digital.add(100);
			}
		}
	}

	public void setKeyInfo(int id) {
		String key = this.getResources().getString(id);
		iv_info.setText(key);
	}

	public void setKeyInfo(String key) {
		iv_info.setText(key);
	}

	@Override
	protected void addListener() {
		gv_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (powerState || isDebug) {
					LayoutUtile.playSound(getApplicationContext(), flag_voice);
					String item = (String) ad_input.getItem(arg2);
					// The item whose text is "123" opens the digit pop-up and sends nothing
					// itself.
					if (item.equals("123")) {
						showDigital();
					} else {
						setKeyInfo(item);
						active = (Integer) list_active_input.get(arg2);
						sendCMD();
					}
				}
			}
		});
	}

	public void showDigital() {
		// The digit adapter is built once and reused, but each call still creates a new
		// PopupWindow.
		if (ad_digital == null) {
			String[] data = getResources().getStringArray(R.array.array_digital);
			ad_digital = new AirDialogAdapter(Arrays.asList(data), this, 3);
		}
		this.showPopWindow(this.getString(R.string.dvd_dia_digital), ad_digital);
	}

	@SuppressLint("InflateParams")
	public void showPopWindow(String title, final AirDialogAdapter adapter) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.air_dialog_layout, null);
		TextView tv_title = (TextView) v.findViewById(R.id.air_tv_title);
		tv_title.setText(title);
		GridView gv = (GridView) v.findViewById(R.id.air_gv);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				LayoutUtile.playSound(getApplicationContext(), flag_voice);
				// Choosing a digit leaves the pop-up open; only a tap that reaches the root view
				// dismisses it.
				active = (Integer) list_active_digital.get(arg2);
				String item = (String) adapter.getItem(arg2);
				setKeyInfo(item);
				sendCMD();
			}
		});
		gv.setNumColumns(3);
		gv.setAdapter(adapter);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop = new PopupWindow(v);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Shifting up by the display height makes the full-screen pop-up, anchored below the decor
		// view, cover the window.
		pop.showAsDropDown(getWindow().getDecorView(), 0, -getWindowManager()
				.getDefaultDisplay().getHeight());
	}

	@OnClick({ R.id.iv_on, R.id.iv_off })
	public void powerClick(View v) {
		// Power clicks are not gated by powerState, so the device can always be switched on; they
		// send 131 or 132.
		switch (v.getId()) {
		case R.id.iv_on:
			powerState = true;
			LayoutUtile.playSound_ON(this, flag_voice);
			setKeyInfo(R.string.remote_on);
			air_rl_top.setBackgroundResource(R.drawable.air_bg_on);
			active = 131;
			break;
		case R.id.iv_off:
			powerState = false;
			LayoutUtile.playSound_OFF(this, flag_voice);
			setKeyInfo(R.string.remote_off);
			air_rl_top.setBackgroundResource(R.drawable.air_bg_off);
			active = 132;
			break;
		}
		sendCMD();
	}

	@OnClick({ R.id.iv_back, R.id.tv_save })
	public void backClick(View v) {
		// Both back and save set a result only in pick mode, and close the screen in either mode.
		if (keyword == 0) {
			finish2Result();
		}
		this.finish();
	}

	@OnClick(R.id.tv_use_mode)
	public void modeChangeClick(View v) {
		boolean flag_mode = !(boolean) tv_use_mode.getTag();
		tv_use_mode.setTag(flag_mode);
		if (flag_mode) {
			tv_use_mode.setText(R.string.use_mode);
			isDebug = false;
		} else {
			isDebug = true;
			tv_use_mode.setText(R.string.study_mode);
		}
		// Resends the current active code, now with the keyword that the new mode selects.
		sendCMD();
	}

	@OnClick({ R.id.iv_right, R.id.iv_left, R.id.iv_top,
			R.id.iv_bottom, R.id.tv_ok })
	public void onMyClick(View v) {
		if (powerState || isDebug) {
			LayoutUtile.playSound(getApplicationContext(), flag_voice);
			switch (v.getId()) {
			case R.id.iv_right:
				setKeyInfo(R.string.remote_right);
				active = 135;
				break;
			case R.id.iv_left:
				setKeyInfo(R.string.remote_left);
				active = 134;
				break;
			case R.id.iv_top:
				setKeyInfo(R.string.remote_up);
				active = 136;
				break;
			case R.id.iv_bottom:
				setKeyInfo(R.string.remote_down);
				active = 137;
				break;
			case R.id.tv_ok:
				setKeyInfo(R.string.remote_center);
				active = 138;
				break;
			}
			sendCMD();
		}
	}

	public void finish2Result() {
		Intent request = new Intent();
		request.putExtra("did", device.getDevice_id());
		request.putExtra("fun", active);
		// The DVD result always carries value 0; only the key code in fun varies.
		request.putExtra("val", 0);
		this.setResult(99, request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyword == 0) {
				finish2Result();
			}
			finish();
			// The activity is finished here, and returning false skips the default back handling.
			return false;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void clean() {

	}

	private void sendCMD() {
		// Pick mode never broadcasts; the choice only leaves through finish2Result.
		if (keyword != 0) {
			CMDCode cmdCode = new CMDCode();
			cmdCode.setActive(active);
			if (isDebug) {
				// 学习模式
				cmdCode.setKeyword(8448);
			} else {
				cmdCode.setKeyword(keyword);
			}
			cmdCode.setMsgData(device);
			Intent sendIntent = new Intent("DataBroadcastReceiver");
			sendIntent.putExtra("object", cmdCode);
			// setPackage limits delivery to receivers inside this application.
			sendIntent.setPackage(getPackageName());
			sendBroadcast(sendIntent);
		}
	}

}
