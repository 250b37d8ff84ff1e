/*
 * Drives a TV remote-control screen whose behaviour depends on the "Keyword" intent extra. When it
 * is 0, the screen lets the user pick a key: sendCMD sends nothing, and leaving the screen returns
 * the last chosen code with the device id as result 99. Any other value makes it a live remote,
 * where every key press stores a code in active and broadcasts a CMDCode inside the app. The
 * fields active, powerState, isDebug and flag_voice are shared by all click handlers. Key presses
 * only act while the remote is powered on or in study mode.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class TvActivity extends BaseActivity {

	/**
	 * Starts false. The first tap on iv_voice shows the mute icon and sets it to true, and it is
	 * passed to every playSound call.
	 */
	private boolean flag_voice;
	@ViewInject(R.id.iv_voice)
	private ImageView iv_voice;
	@ViewInject(R.id.gv_bottom)
	private GridView gv_bottom;
	private AirDialogAdapter ad_input;
	private List list_data;
	@ViewInject(R.id.air_rl_top)
	private LinearLayout air_rl_top;
	/**
	 * Key codes for the bottom grid, matched to the array_tv items by position.
	 */
	private List list_active_input;
	/**
	 * The last key code chosen. sendCMD sends it, or finish2Result returns it to the caller.
	 */
	private int active;
	@ViewInject(R.id.iv_info)
	private TextView iv_info;
	private AirDialogAdapter ad_digital;
	/**
	 * Key codes for the digit popup, matched to the array_digital items by position.
	 */
	private List list_active_digital;
	private PopupWindow pop;
	@ViewInject(R.id.tv_use_mode)
	private TextView tv_use_mode;
	@ViewInject(R.id.iv_off)
	private ImageView iv_off;
	/**
	 * Read from the "Keyword" extra, with 0 as the default. A value of 0 selects key-picking mode
	 * and suppresses sending.
	 */
	private int keyword;
	@ViewInject(R.id.iv_on)
	private ImageView iv_on;
	private Device device;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_dvd_new);
		// Must run before init, because init reads the injected views.
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void clean() {
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			device = (Device) b.get("device");
		}
		keyword = intent.getIntExtra("Keyword", 0);
		// Key-picking mode. The bundle is expected here, since its "active" value seeds the preset
		// key.
		if (keyword == 0) {
			int active_pass = b.getInt("active");
			DefaultClick.deFaultClick(this, iv_info, active_pass);
			// Starting with the preset code means an immediate back press returns it unchanged.
			active = active_pass;
			tv_use_mode.setVisibility(View.INVISIBLE);
			// Forced on so that grid and arrow keys respond without pressing power first.
			powerState = true;
			air_rl_top.setBackgroundResource(R.drawable.air_bg_on);
			findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
			findViewById(R.id.back_word).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
		} else {
			powerState = false;
			air_rl_top.setBackgroundResource(R.drawable.air_bg_off);
		}
		gv_bottom.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A tag of true means use mode. modeChangeClick flips it to switch into study mode.
		tv_use_mode.setTag(true);
		iv_info.setTextColor(Color.RED);
	}

	/**
	 * Gates the grid and arrow keys, unless isDebug is set.
	 */
	private boolean powerState = true;

	@Override
	protected void setData() {
		String[] data = getResources().getStringArray(R.array.array_tv);
		list_data = Arrays.asList(data);
		ad_input = new AirDialogAdapter(list_data, this, 4);
		gv_bottom.setAdapter(ad_input);
		list_active_input = new ArrayList();
		// The entry at index 2 is 0. The grid item there is expected to be "123", which opens the
		// digit popup instead of using a code.
		list_active_input.add(140);
		list_active_input.add(139);
		list_active_input.add(0);
		list_active_input.add(155);
		list_active_input.add(154);
		list_active_input.add(153);

		list_active_digital = new ArrayList();
		// Positions 0 to 8 get 101 to 109, and position 9 gets 100. For example, i = 3 gives 3 + 1
		// + 100 = 104.
		for (int i = 0; i < 10; i++) {
			if (i < 9) {
				list_active_digital.add(i + 1 + 100);
			} else {
				list_active_digital.add(100);
			}
		}
	}

	@OnClick({ R.id.iv_back, R.id.tv_save })
	public void backClick(View v) {
		// Only key-picking mode sets a result before the activity closes.
		if (keyword == 0) {
			finish2Result();
		}
		finish();
	}

	/**
	 * 设置提示信息
	 */
	public void setKeyInfo(int id) {
		String key = getResources().getString(id);
		iv_info.setText(key);
	}

	public void setKeyInfo(String key) {
		iv_info.setText(key);
	}

	@Override
	protected void addListener() {

		gv_bottom.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (powerState || isDebug) {
					LayoutUtile.playSound(getApplicationContext(), flag_voice);
					String item = (String) ad_input.getItem(arg2);
					// This item opens the digit popup rather than sending a code.
					if (item.equals("123")) {
						showDigital();
					} else {
						setKeyInfo(item);
						// Looks up the code by grid position. For example, tapping position 1 sets
						// active to 139.
						active = (Integer) list_active_input.get(arg2);
						sendCMD();
					}
				}

			}
		});

	}

	public void showDigital() {
		// Built once on first use and reused by later popups.
		if (null == ad_digital) {
			String[] data = getResources().getStringArray(R.array.array_digital);
			ad_digital = new AirDialogAdapter(Arrays.asList(data), this, 3);
		}
		showPopWindow(getString(R.string.dvd_dia_digital), ad_digital);

	}

	/**
	 * 弹出
	 */
	@SuppressLint("InflateParams")
	public void showPopWindow(String title, final AirDialogAdapter adapter) {
		// Inflated without a parent, so the popup gets its own MATCH_PARENT size below.
		View v = LayoutInflater.from(this).inflate(
				R.layout.air_dialog_layout, null);
		TextView tv_title = (TextView) v.findViewById(R.id.air_tv_title);
		tv_title.setText(title);

		GridView gv = (GridView) v.findViewById(R.id.air_gv);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Unlike the bottom grid, digit taps do not check powerState or isDebug.
				LayoutUtile.playSound(getApplicationContext(), flag_voice);
				active = (Integer) list_active_digital.get(arg2);
				String item = (String) adapter.getItem(arg2);
				setKeyInfo(item);
				sendCMD();
			}
		});

		gv.setNumColumns(3);
		gv.setAdapter(adapter);
		// Tapping anywhere on the popup background closes it.
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// Each call creates a new window and replaces the pop field, which the dismiss listener
		// reads.
		pop = new PopupWindow(v);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		// Shifting up by the full display height makes the popup cover the screen from the top.
		pop.showAsDropDown(getWindow().getDecorView(), 0,
				-getWindowManager().getDefaultDisplay().getHeight());
	}

	@OnClick({ R.id.iv_on, R.id.iv_off })
	public void powerClick(View v) {
		switch (v.getId()) {
		case R.id.iv_on:
			// Power state also sets the background, so it stays in step with the keys that are
			// allowed.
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
		// Sends the code for both buttons, so the power-off code still goes out after the gate
		// closes.
		sendCMD();
	}

	/**
	 * Sends back the device id, the chosen key code and a fixed value of 0, using result code 99.
	 */
	public void finish2Result(){
		final Intent request = new Intent();
		request.putExtra("did", device.getDevice_id());
		request.putExtra("fun", active);
		request.putExtra("val", 0);
		setResult(99, request);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyword == 0) {
				finish2Result();
			}
			finish();
			// Returns false after finishing, so the back key skips the default handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick(R.id.tv_use_mode)
	public void modeChangeClick(View v) {
		// The tag holds a Boolean, which was set to true in init.
		boolean flag_mode = !(boolean) tv_use_mode.getTag();
		tv_use_mode.setTag(flag_mode);
		if (flag_mode) {
			tv_use_mode.setText(R.string.use_mode);
			isDebug = false;
		} else {
			isDebug = true;
			tv_use_mode.setText(R.string.study_mode);
		}
		// Sends the current active code again under the new mode's keyword.
		sendCMD();
	}

	@OnClick({ R.id.iv_top, R.id.iv_left, R.id.iv_right, R.id.iv_bottom,
			R.id.tv_ok })
	public void onMyClick(View v) {
		// Study mode lets the keys work even while powered off.
		if (powerState || isDebug) {
			LayoutUtile.playSound(getApplicationContext(), flag_voice);
			switch (v.getId()) {
			case R.id.iv_top:
				setKeyInfo(R.string.remote_up);
				active = 136;
				break;
			case R.id.iv_bottom:
				setKeyInfo(R.string.remote_down);
				active = 137;
				break;
			case R.id.iv_left:
				setKeyInfo(R.string.remote_left);
				active = 134;
				break;
			case R.id.iv_right:
				setKeyInfo(R.string.remote_right);
				active = 135;
				break;

			case R.id.tv_ok:
				setKeyInfo(R.string.remote_center);
				active = 138;
				break;
			case R.id.tv_use_mode:
				boolean flag_mode = !(boolean) tv_use_mode.getTag();
				tv_use_mode.setTag(flag_mode);
				if (flag_mode) {
					tv_use_mode.setText(R.string.use_mode);
					isDebug = false;
				} else {
					isDebug = true;
					tv_use_mode.setText(R.string.study_mode);
				}
				break;
			default:
				break;
			}
			sendCMD();
		}
	}

	/**
	 * Set by study mode. It lifts the power gate and makes sendCMD use a fixed keyword.
	 */
	private boolean isDebug;

	/**
	 * 发送命令
	 */
	private void sendCMD(){
		// In key-picking mode no command leaves the screen; the choice only travels back through
		// finish2Result.
		if (keyword == 0) {
		} else {
			final CMDCode cmdCode = new CMDCode();
			cmdCode.setActive(active);
			if (isDebug) {
				cmdCode.setKeyword(8448);
			} else {
				cmdCode.setKeyword(keyword);
			}
			cmdCode.setMsgData(device);
			// The package restriction delivers the broadcast only to receivers inside this app.
			Intent sendIntent = new Intent("DataBroadcastReceiver");
			sendIntent.putExtra("object", cmdCode);
			sendIntent.setPackage(getPackageName());
			sendBroadcast(sendIntent);
		}
	}
	

}
