/*
 * Remote control screen with a key grid, a digit pad in a full-screen popup, arrow and OK keys,
 * and power on/off. Each key stores a function code in active, shows its label in iv_info and
 * calls sendCMD. sendCMD broadcasts a CMDCode only when the keyword is nonzero. With keyword 0,
 * the screen instead returns the chosen code as result 99 when it is left. Grid and arrow keys act
 * only while powerState or isDebug is true, while the power keys always act.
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

public class ProjectionActivity extends BaseActivity {
	private Device device;
	private int keyword, active;
	@ViewInject(R.id.gv_bottom)
	private GridView gv_bottom;
	@ViewInject(R.id.iv_info)
	private TextView iv_info;
	@ViewInject(R.id.iv_off)
	private ImageView iv_off;
	@ViewInject(R.id.iv_on)
	private ImageView iv_on;
	@ViewInject(R.id.iv_voice)
	private ImageView iv_voice;

	@ViewInject(R.id.tv_use_mode)
	private TextView tv_use_mode;
	/**
	 * init overrides this: true when keyword is 0, false otherwise. A live remote therefore needs
	 * iv_on pressed first, unless study mode is on.
	 */
	private boolean powerState = true;

	private AirDialogAdapter ad_input, ad_digital;
	/**
	 * Codes are matched to grid and digit-pad positions by index, so their order must follow the
	 * string arrays' order.
	 */
	private List list_active_input, list_active_digital;
	private PopupWindow pop;
	// 静音是true 有声是false
	private boolean flag_voice;
	@ViewInject(R.id.air_rl_top)
	private LinearLayout air_rl_top;
	private boolean isDebug;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_dvd_new);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@OnClick({ R.id.iv_voice })
	public void voiceOnClick(View v) {
		if (!flag_voice) {
			iv_voice.setImageResource(R.drawable.remote_voice_mute);
		} else {
			iv_voice.setImageResource(R.drawable.remote_voice);
		}
		flag_voice = !flag_voice;
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			device = (Device) b.get("device");
		}
		keyword = intent.getIntExtra("Keyword", 0);
		// With keyword 0, the caller's preset code is shown and kept in active, the mode toggle
		// and back controls are hidden, and save is shown.
		if (keyword == 0) {
			int active_pass = b.getInt("active");
			DefaultClick.deFaultClick(this, iv_info, active_pass);
			active = active_pass;
			tv_use_mode.setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
			findViewById(R.id.back_word).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
			powerState = true;
			air_rl_top.setBackgroundResource(R.drawable.air_bg_on);
		} else {
			powerState = false;
			air_rl_top.setBackgroundResource(R.drawable.air_bg_off);
		}
		gv_bottom.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A tag of true means use mode; modeChangeClick flips it.
		tv_use_mode.setTag(true);
		iv_info.setTextColor(Color.RED);
	}

	private List list_data;

	@Override
	protected void setData() {
		String[] data = getResources().getStringArray(R.array.array_projection);
		list_data = Arrays.asList(data);
		ad_input = new AirDialogAdapter(list_data, this, 4);
		gv_bottom.setAdapter(ad_input);
		list_active_input = new ArrayList<Integer>();
		list_active_input.add(148);
		list_active_input.add(149);
		list_active_input.add(152);
		list_active_input.add(143);
		list_active_input.add(150);
		list_active_input.add(151);
		list_active_input.add(140);
		list_active_input.add(139);

		list_active_digital = new ArrayList<Integer>();
		// Index i below 9 gets 101+i (index 0 gives 101, index 8 gives 109), and index 9 gets 100.
		for (int i = 0; i < 10; i++) {
			if (i < 9) {
				list_active_digital.add(100 + i + 1);
			} else {
				list_active_digital.add(100);
			}
		}
	}

	@OnClick({ R.id.iv_back, R.id.tv_save })
	public void backClick(View v) {
		if (keyword == 0) {
			finish2Result();
		}
		finish();
	}

	/**
	 * val is always 0, because the code in fun alone names the key.
	 */
	public void finish2Result() {
		Intent request = new Intent();
		request.putExtra("did", device.getDevice_id());
		request.putExtra("fun", active);
		request.putExtra("val", 0);
		this.setResult(99, request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the result is set and the screen finishes without calling
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyword == 0) {
				finish2Result();
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setKeyInfo(int id) {
		String key = getResources().getString(id);
		iv_info.setText(key);
	}

	public void setKeyInfo(String key) {
		iv_info.setText(key);
	}

	@Override
	protected void addListener() {
		gv_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (powerState||isDebug) {
					LayoutUtile
							.playSound(ProjectionActivity.this
									.getApplicationContext(), flag_voice);
					String item = (String) ad_input.getItem(position);
					// The item labelled "123" opens the digit pad instead of sending. The code
					// stored at its grid position is not used.
					if (item.equals("123")) {
						showDigital();
					} else {
						setKeyInfo(item);
						active = (Integer) list_active_input.get(position);
						sendCMD();
					}
				}
			}
		});
	}

	public void showDigital() {
		if (ad_digital == null) {
			String[] data = getResources().getStringArray(R.array.array_digital);
			ad_digital = new AirDialogAdapter(Arrays.asList(data), this, 3);
		}
		showPopWindow(getString(R.string.dvd_dia_digital), ad_digital);
	}

	@SuppressLint("InflateParams")
	public void showPopWindow(String title, final AirDialogAdapter adapter) {
		View v = LayoutInflater.from(this).inflate(R.layout.air_dialog_layout,
				null);
		TextView tv_title = (TextView) v.findViewById(R.id.air_tv_title);
		tv_title.setText(title);
		GridView gv = (GridView) v.findViewById(R.id.air_gv);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LayoutUtile.playSound(ProjectionActivity.this
						.getApplicationContext(), flag_voice);
				// Digit keys skip the power check and take their code from list_active_digital by
				// position.
				active = (Integer) list_active_digital.get(position);
				String item = (String) adapter.getItem(position);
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
		pop.showAsDropDown(getWindow().getDecorView(),
				0, -getWindowManager().getDefaultDisplay().getHeight());
	}

	// [开关] on 131 off 132
	@OnClick({ R.id.iv_on, R.id.iv_off })
	public void powerClick(View v) {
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

	@OnClick(R.id.tv_use_mode)
	public void modeChangeClick(View v) {
		// Flipping the mode then resends the current active, using the keyword that sendCMD picks
		// for the new mode.
		boolean flag_mode = !(Boolean) tv_use_mode.getTag();
		tv_use_mode.setTag(flag_mode);
		if (flag_mode) {
			tv_use_mode.setText(R.string.use_mode);
			isDebug = false;
		} else {
			isDebug = true;
			tv_use_mode.setText(R.string.study_mode);
		}
		sendCMD();
	}

	@OnClick({ R.id.tv_ok, R.id.iv_top, R.id.iv_bottom, R.id.iv_left,
			R.id.iv_right })
	public void onMyClick(View v) {
		if (powerState||isDebug) {
			LayoutUtile.playSound(this.getApplicationContext(), flag_voice);
			switch (v.getId()) {
			case R.id.iv_right:
				setKeyInfo(R.string.remote_right);
				active = 135;
				break;
			case R.id.iv_left:
				setKeyInfo(R.string.remote_left);
				active = 134;
				break;
			case R.id.tv_use_mode:
				boolean flag_mode = !(Boolean) tv_use_mode.getTag();
				tv_use_mode.setTag(flag_mode);
				if (flag_mode) {
					tv_use_mode.setText(R.string.use_mode);
					isDebug = false;
				} else {
					isDebug = true;
					tv_use_mode.setText(R.string.study_mode);
				}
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
	
	
	/**
	 * Nothing is sent when keyword is 0, because that mode only records active for the result. In
	 * study mode the keyword is replaced, but active and device are sent unchanged.
	 */
	private void sendCMD(){
		if (keyword != 0) {
			CMDCode cmdCode = new CMDCode();
			cmdCode.setActive(active);
			if (isDebug) {
				// 学习模式使用固定的调试关键字
				cmdCode.setKeyword(8448);
			} else {
				cmdCode.setKeyword(keyword);
			}
			cmdCode.setMsgData(device);
			Intent sendIntent = new Intent("DataBroadcastReceiver");
			sendIntent.putExtra("object", cmdCode);
			sendIntent.setPackage(getPackageName());
			sendBroadcast(sendIntent);
		}
	}

	@Override
	protected void clean() {
	}

}
