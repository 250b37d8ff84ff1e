/*
 * Drives an air-conditioner remote screen. A temperature picker, three popup grids (temperature,
 * mode, fan speed) and on/off buttons each set the integer code in active. When the screen was
 * opened with a nonzero Keyword extra, each change is broadcast as a CMDCode to this app's
 * DataBroadcastReceiver action. With Keyword 0 the screen edits a preset instead: setData
 * highlights the passed code using DefaultClick labels, and leaving returns the device id and code
 * with result 99. The picker data and code lists are built in a posted runnable, which then calls
 * setData.
 */
package com.smart.activity.remote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.smart.view.PickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AirConditionActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.air_tv_back)
	private ImageView air_tv_back;
	@ViewInject(R.id.air_tv_tem)
	private TextView air_tv_tem;
	@ViewInject(R.id.air_tv_mode)
	private TextView air_tv_mode;
	@ViewInject(R.id.air_tv_speed)
	private TextView air_tv_speed;
	@ViewInject(R.id.air_iv_tem_logo)
	private ImageView air_iv_tem_logo;
	@ViewInject(R.id.air_iv_mode_logo)
	private ImageView air_iv_mode_logo;
	@ViewInject(R.id.air_iv_speed_logo)
	private ImageView air_iv_speed_logo;
	@ViewInject(R.id.air_tv_use_mode)
	private TextView air_tv_use_mode;
	@ViewInject(R.id.air_rl_top)
	private RelativeLayout air_rl_top;
	@ViewInject(R.id.iv_voice)
	private ImageView iv_voice;
	@ViewInject(R.id.air_pv_tem)
	private PickerView air_pv_tem;
	@ViewInject(R.id.iv_on)
	private ImageView iv_on;
	@ViewInject(R.id.iv_off)
	private ImageView iv_off;
	@ViewInject(R.id.tv_mode_tem)
	private TextView tv_mode_tem;
	@ViewInject(R.id.tv_mode_mode)
	private TextView tv_mode_mode;
	@ViewInject(R.id.tv_mode_speed)
	private TextView tv_mode_speed;
	
	/**
	 * Read from the "device" extra in setData; sent as message data and its id returned by
	 * finish2Result.
	 */
	private Device device;
	private PopupWindow pop;
	/**
	 * Code for the latest choice: 118-130 temperature, 156-159 speed, 160-163 mode, 131 on, 132
	 * off; sent by sendCMD and returned by finish2Result.
	 */
	private int active;
	/**
	 * Keyword intent extra; 0 means preset mode, where nothing is broadcast and a result is
	 * returned on exit.
	 */
	private int keyword;
	/**
	 * Each actives list lines up by index with the items its picker or popup grid shows, so a
	 * position picks the code.
	 */
	private List speed_actives;
	private List tem_actives;
	private List mode_actives;
	/**
	 * True while the toggle shows the study string; sendCMD then uses 0x2100 as keyword, and
	 * popups open even while drawn as off.
	 */
	private boolean isDebug;
	private List<String> datas;
	/**
	 * Separate copy of the temperature labels that getSelect searches to map a picked label back
	 * to a position in tem_actives.
	 */
	private List old_tems;
	private SoundPool soundPool ;
	/**
	 * True while drawn as powered on; popups open only when this or isDebug is true.
	 */
	private boolean currentState=true;
	// currently highlighted text view
	private TextView tv_canche;
	/**
	 * Toggled by the voice button and passed to every LayoutUtile sound call.
	 */
	private boolean flag_voice;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.airconditioner_layout);
		getScreenSize();
		// init must run before addListener because it injects the views that addListener registers
		// on.
		init();
		addListener();
	}

	@SuppressLint("NewApi")
	@Override
	protected void init() {
		ViewUtils.inject(this);
		// The tag holds the toggle state that onClick flips; true means use mode, matching isDebug
		// starting false.
		air_tv_use_mode.setTag(true);
		air_tv_use_mode.setText(R.string.use_mode);
		// Size the picker to its own text width and height and center it horizontally.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				air_pv_tem.getTextWith(),
				air_pv_tem.getTextHight());
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		air_pv_tem.setLayoutParams(lp);
		setLogo(R.drawable.air_tem_lg, R.drawable.air_mode_gz_lg,
				R.drawable.air_speed3);
		// Deferred until the picker is laid out, so the lists read by the select listener and
		// setData's intent handling come after the picker has data.
		air_pv_tem.post(new Runnable() {
			
			@Override
			public void run() {
				getDatas();
				air_pv_tem.setData(datas);
				// Starting labels; setData may then replace one with the passed preset's label.
				setLogoInfo("18\u00b0C", "\u5236\u51b7", "\u98ce\u901f\u4e00");
				setData();
			}
		});

		
		
	}
	@OnClick({ R.id.iv_voice })
	public void voiceOnClick(View v) {
		// The icon is chosen from the value before the flip: false shows the mute icon and then
		// becomes true.
		if (!flag_voice) {
			iv_voice.setImageResource(R.drawable.remote_voice_mute);
		} else {
			
			iv_voice.setImageResource(R.drawable.remote_voice);
		}
		flag_voice = !flag_voice;
	}
	/**
	 * Labels and codes line up by index with code = 100 + degrees, e.g. "18" maps to 118 and "27"
	 * to 127.
	 */
	public void getDatas() {
		datas = new ArrayList<String>();
		datas.add("18");
		datas.add("20");
		datas.add("22");
		datas.add("24");
		datas.add("26");
		datas.add("27");
		datas.add("28");
		datas.add("29");
		datas.add("30");
		// old data
		old_tems = new ArrayList<String>();
		old_tems.addAll(datas);
		tem_actives = new ArrayList();
		tem_actives.add(118);
		tem_actives.add(120);
		tem_actives.add(122);
		tem_actives.add(124);
		tem_actives.add(126);
		tem_actives.add(127);
		tem_actives.add(128);
		tem_actives.add(129);
		tem_actives.add(130);
		// Mode codes 160-163 and speed codes 156-159 follow the order of array_mode and
		// array_speeds as the popup grids show them.
		mode_actives = new ArrayList();
		mode_actives.add(160);
		mode_actives.add(161);
		mode_actives.add(162);
		mode_actives.add(163);
		speed_actives = new ArrayList();
		speed_actives.add(156);
		speed_actives.add(157);
		speed_actives.add(158);
		speed_actives.add(159);
	}

	/**
	 * A zero resource id leaves that icon unchanged.
	 */
	public void setLogo(int tem, int mode, int speed) {
		if (tem != 0) {
			air_iv_tem_logo.setImageResource(tem);
		}
		if (mode != 0) {
			air_iv_mode_logo.setImageResource(mode);
		}
		if (speed != 0) {
			air_iv_speed_logo.setImageResource(speed);
		}
	}

	/**
	 * Null or empty text leaves that label unchanged.
	 */
	public void setLogoInfo(String tem, String mode, String speed) {
		if (!TextUtils.isEmpty(tem)) {
			air_tv_tem.setText(tem);
		}
		if (!TextUtils.isEmpty(mode)) {
			air_tv_mode.setText(mode);
		}
		if (!TextUtils.isEmpty(speed)) {
			air_tv_speed.setText(speed);
		}
	}

	/**
	 * Keeps one label red: the previous one turns white and the new one is remembered; choosing
	 * the same label again changes nothing.
	 */
	public void setRedText(TextView tv) {
		if (tv_canche == null) {
			tv_canche = tv;
			tv_canche.setTextColor(Color.RED);
		} else {
			if (!tv_canche.equals(tv)) {
				tv_canche.setTextColor(Color.WHITE);
				tv_canche = tv;
				tv_canche.setTextColor(Color.RED);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stores the preset result only in preset mode, then finishes and returns false
		// rather than delegating.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyword == 0) {
				finish2Result();
			}

			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void setData() {
		// In preset mode the intent must carry extras, since getInt is read from b without the
		// null check used for device.
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			device = (Device) b.get("device");
		}
		keyword = intent.getIntExtra("Keyword", 0);
		if (keyword == 0) {
			int active_pass = b.getInt("active");
			active = active_pass;
			// The range decides which label shows the preset, e.g. 124 falls in 118-130, so the
			// temperature label gets DefaultClick's text for 124 and turns red; codes outside all
			// three ranges change no label.
			if (active_pass <= 130 && active_pass >= 118) {
				DefaultClick.deFaultClick(this, air_tv_tem, active_pass);
				setRedText(air_tv_tem);
			} else if (active_pass <= 163 && active_pass >= 160) {
				DefaultClick.deFaultClick(this, air_tv_mode, active_pass);
				setRedText(air_tv_mode);
			} else if (active_pass <= 159 && active_pass >= 156) {
				DefaultClick.deFaultClick(this, air_tv_speed, active_pass);
				setRedText(air_tv_speed);
			}
			// Preset mode hides the mode toggle and back controls, shows the save control and
			// draws the unit as on.
			air_tv_use_mode.setVisibility(View.INVISIBLE);
			findViewById(R.id.air_tv_back).setVisibility(View.INVISIBLE);
			findViewById(R.id.back_word).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
			currentState = true;
			air_rl_top
			.setBackgroundResource(R.drawable.air_bg_on);
		}else{
			// Live control starts drawn as off, so popups stay closed until the on button or study
			// mode.
			currentState = false;
			air_rl_top
			.setBackgroundResource(R.drawable.air_bg_off);
		}

	}
	private void sendCMD() {
		// Only live control sends; in preset mode the choice just stays in active for
		// finish2Result. The broadcast is limited to this app's package.
		if (keyword != 0) {
			CMDCode cmdCode = new CMDCode();
			cmdCode.setActive(active);
			if (isDebug) {
				cmdCode.setKeyword(0x2100);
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
	protected void addListener() {
		air_tv_use_mode.setOnClickListener(this);
		tv_mode_tem.setOnClickListener(this);
		tv_mode_mode.setOnClickListener(this);
		tv_mode_speed.setOnClickListener(this);
		// A picker selection updates the temperature label and code, then sends at once.
		air_pv_tem.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				air_tv_tem.setText(text+"\u00b0C");
				setRedText(air_tv_tem);
				// getSelect maps the label to its position, e.g. "24" is index 3, so active
				// becomes 124.
				active = (Integer) tem_actives.get(getSelect(text));
				System.out.println("active:"+active);
				sendCMD();
			}
		});
	}
	/**
	 * Finds the index of the given temperature text in the original list.
	 * @param text temperature text
	 * @return its index, or 0 if not found
	 */
	public Integer getSelect(String text){
		// Linear search by string equality; an unknown label falls back to index 0, which the
		// caller turns into code 118.
		int currentSelect=0;
		for (int i = 0; i < old_tems.size(); i++) {
			String str = (String) old_tems.get(i);
			if(str.equals(text)){
				currentSelect=i;
				break;
			}
		}
		return currentSelect;
	}
	@Override
	protected void clean() {

	}

	@SuppressLint("InflateParams")
	public void showPopWindow(String title,final AirDialogAdapter adapter) {
		// type picks which label and code list a tapped cell updates: 0 temperature, 1 mode, any
		// other value speed.
		final int type = adapter.getType();
		View v = LayoutInflater.from(this).inflate(R.layout.air_dialog_layout,
				null);
		TextView tv_title = (TextView) v.findViewById(R.id.air_tv_title);
		tv_title.setText(title);
		GridView gv = (GridView) v.findViewById(R.id.air_gv);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				LayoutUtile.playSound(getApplicationContext(), flag_voice);
				// The grid position indexes the matching actives list, so each string array must
				// keep the order and length of its list.
				String item = (String) adapter.getList().get(arg2);
				if (type == 0) {
					// Also moves the picker so it stays in step with the popup choice.
					air_pv_tem.setSelected(item);
					air_tv_tem.setText(item+"\u00b0C");
					setRedText(air_tv_tem);
					active = (Integer) tem_actives.get(arg2);
				} else if (type == 1) {
					air_tv_mode.setText(item);
					setRedText(air_tv_mode);
					active = (Integer) mode_actives.get(arg2);
				} else {
					air_tv_speed.setText(item);
					setRedText(air_tv_speed);
					active = (Integer) speed_actives.get(arg2);
				}
				sendCMD();
			}
		});
		gv.setNumColumns(3);
		gv.setAdapter(adapter);
		// Tapping the popup's root view closes it.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// Full-screen popup anchored to the decor view and shifted up by the display height so it
		// covers the window from the top.
		pop = new PopupWindow(v);
		pop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		pop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
		pop.showAsDropDown(this.getWindow().getDecorView(), 0,
				-getWindowManager().getDefaultDisplay().getHeight());
	}

	@OnClick({ R.id.iv_on, R.id.iv_off })
	public void powerClick(View v) {
		// On and off set the drawn state and codes 131 and 132 before sending.
		switch (v.getId()) {
		case R.id.iv_on:
			currentState = true;
			LayoutUtile.playSound_ON(this, flag_voice);
			air_rl_top
					.setBackgroundResource(R.drawable.air_bg_on);
			active = 131;
			break;
		case R.id.iv_off:
			currentState = false;
			LayoutUtile.playSound_OFF(this, flag_voice);
			air_rl_top
					.setBackgroundResource(R.drawable.air_bg_off);
			active = 132;
			break;
		default:
			break;
		}
		sendCMD();
	}

	@OnClick({ R.id.air_tv_back, R.id.air_iv_back })
	public void backClick(View v) {
		// Same exit path as the back key.
		if (keyword == 0) {
			finish2Result();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_tv_use_mode:
			LayoutUtile.playSound(this, flag_voice);
			boolean flag_mode;
			// Flip the tag: use mode (true) becomes study mode with isDebug true, and the reverse.
			if ((Boolean) air_tv_use_mode.getTag()) {
				flag_mode = false;
			} else {
				flag_mode = true;
			}
			air_tv_use_mode.setTag(flag_mode);
			if (flag_mode) {
				air_tv_use_mode.setText(R.string.use_mode);
				isDebug = false;
			} else {
				isDebug = true;
				air_tv_use_mode.setText(R.string.study_mode);
			}
			break;
		case R.id.tv_mode_tem:
			// Each popup opens only when drawn as on or in study mode.
			if(currentState||isDebug){
				LayoutUtile.playSound(this, flag_voice);
				modeShow(R.array.array_tems, 0, R.string.air_dia_tem);
			}
			break;
		case R.id.tv_mode_mode:
			if(currentState||isDebug){
				LayoutUtile.playSound(this, flag_voice);
				modeShow(R.array.array_mode, 1, R.string.air_dia_mode);
				}
			break;
		case R.id.tv_mode_speed:
			if(currentState||isDebug){
				LayoutUtile.playSound(this, flag_voice);
				modeShow(R.array.array_speeds, 2, R.string.air_dia_speed);
			}
			break;
		}
	}

	/**
	 * Result 99 carries the device id, active as fun and a fixed val of 0; device must be set by
	 * then.
	 */
	public void finish2Result() {// hand the selected function back to the caller
		Intent request = new Intent();
		request.putExtra("did", device.getDevice_id());
		request.putExtra("fun", active);
		request.putExtra("val", 0);
		setResult(99, request);
	}

	/**
	 * Builds the grid from a string-array resource; type travels through the adapter to
	 * showPopWindow.
	 */
	public void modeShow(int arrayid, int type, int titleId) {
		String[] strs = getResources().getStringArray(arrayid);
		List datas = Arrays.asList(strs);
		AirDialogAdapter adapter = new AirDialogAdapter(datas, this, type);
		showPopWindow(getString(titleId), adapter);
	}
}
