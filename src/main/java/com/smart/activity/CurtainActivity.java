/*
 * Controls one curtain device. Buttons and a 0–100 seek bar send commands as CMDCode broadcasts on
 * the "DataBroadcastReceiver" action, and the inner CurtainReceiver listens on a separate action
 * for JSON replies that move the seek bar. The Device and a Keyword arrive in the intent extras. A
 * non-zero Keyword drives the device live and starts from its state. Keyword 0 opens a setup mode
 * that hides the direct buttons and the split toggle, shows a save button, and returns the chosen
 * values through setResult(99). The receiver is registered in init and unregistered in onDestroy.
 */
package com.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class CurtainActivity extends BaseActivity  implements
View.OnClickListener{

	@ViewInject(R.id.tv_currentprogress)
	private TextView tv_currentprogress;//进度值
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.btn_on)
	private Button btn_on;//窗帘开
	@ViewInject(R.id.btn_stop)
	private Button btn_stop;//窗帘停
	@ViewInject(R.id.btn_off)
	private Button btn_off;//窗帘关
	@ViewInject(R.id.bt_changec)
	private ImageView bt_changec;//窗帘分格
	@ViewInject(R.id.seekBar1)
	private SeekBar seekBar1;
	
	private Device device;
	private Gson gson;
	private CurtainReceiver curtainReceiver;
	/**
	 * Set to 35 only when a seek-bar drag ends, and returned as "fun" by finish2Result, so it
	 * stays 0 if the bar was never moved; the button commands pass their codes directly and leave
	 * it unchanged.
	 */
	private int active = 0;//状态值
	/**
	 * Initial progress only: taken from the device state in live mode, or from the "val" extra in
	 * setup mode.
	 */
	private int val = 0;//进度值
	/**
	 * Copied into every outgoing command; it also selects live mode (non-zero) or setup mode (0).
	 */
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
		seekBar1.setMax(100);
		gson = new Gson();
		register();
		Bundle bd = getIntent().getExtras();
		device = (Device) bd.getSerializable("device");
		keyWord = bd.getInt("Keyword");
		// Example: Keyword 0 with val 40 starts the bar at 40 and shows "40%", hides the back
		// arrow and the split toggle, and shows save instead.
		if(keyWord != 0){
			val = device.getDevice_state();
		}else {
			val = bd.getInt("val");	
			findViewById(R.id.top_left).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_save).setOnClickListener(this);
			bt_changec.setVisibility(View.GONE);
		}
		bt_changec.setOnClickListener(this);
		// The listener is attached later, in addListener, so this first label is just the number,
		// without the prefix that onProgressChanged adds afterwards.
		seekBar1.setProgress(val);
		tv_currentprogress.setText(val+"%");
		top_center.setText(device.getDevice_Name());
		top_right.setVisibility(View.GONE);
	}
	
	/**
	 * Wraps the device and action code together with this screen's keyWord in a CMDCode and
	 * broadcasts it. The device object travels with its current bar value, and any reply comes
	 * back to CurtainReceiver.
	 */
	public void curtain_bar_command(Device device,int active){
		CMDCode cmd=new CMDCode();
		cmd.setActive(active);
		cmd.setKeyword(keyWord);
		cmd.setMsgData(device);
		Intent intent = new Intent("DataBroadcastReceiver");
		intent.putExtra("object", cmd);
		CurtainActivity.this.sendBroadcast(intent);
	}
	
	@Override
	protected void setData() {
		
	}
	
	private void register() {
		curtainReceiver = new CurtainReceiver();
		// Replies arrive on this action, which differs from the action used to send commands.
		IntentFilter filter = new IntentFilter("com.aldatix.activity.mainactivity.receiver");//CMD返回的结果
		registerReceiver(curtainReceiver,filter);
	}
	
	@Override
	protected void addListener() {
		// In setup mode only the seek bar and save remain usable.
		if(keyWord == 0){
			btn_on.setVisibility(View.GONE);
			btn_stop.setVisibility(View.GONE);
			btn_off.setVisibility(View.GONE);
		}
		//设置监听事件
		btn_on.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
		btn_off.setOnClickListener(this);
		top_left.setOnClickListener(this);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Only the final position after a drag is sent. It is stored on the device first, and
			// finish2Result later returns it as "val". A setProgress call from the receiver does
			// not trigger this method, so replies never echo back as new commands.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 停止拖动控件
				int progress = seekBar.getProgress();
				device.setBar(progress);
				active = 35;
				curtain_bar_command(device, active);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 开始拖动控件
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 进度条改变控件
				tv_currentprogress.setText(getString(R.string.tv_currentprogress)+progress+"%");
			}
		});

	}

	@Override
	protected void clean() {

	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(curtainReceiver);
		super.onDestroy();
	}

	/**
	 * Only replies with keyword 1280 or 12544, Result 1 and Active 35 move the bar, using the Bar
	 * of the returned device; all other replies are ignored. Malformed JSON or missing keys end in
	 * the JSONException handler.
	 */
	public class CurtainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String jsonStr = intent.getStringExtra("jsonStr");
			try {
				JSONObject json = new JSONObject(jsonStr);
				int active = json.getInt("Active");
				int result = json.getInt("Result");
				int keyword = json.getInt("Keyword");
				if(keyword == 1280 || keyword == 12544){
					JSONObject deveceJson = json.getJSONObject("MsgData");
					// Gson parses the reply into a new Device; the activity's own device field is
					// not changed.
					Device dev = gson.fromJson(deveceJson.toString(), Device.class);
					if (result == 1) {
						switch (active) {
						case 35:
							int progress = dev.getBar();
							seekBar1.setProgress(progress);
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets result code 99 with the device id, the last seek-bar command code and the device's bar.
	 * It does not finish the activity, so the callers either call finish() or let the back key
	 * proceed.
	 */
	public void finish2Result(){
		Intent request = new Intent();
		request.putExtra("did", device.getDevice_id());
		request.putExtra("fun", active);
		request.putExtra("val",device.getBar());
		setResult(99, request);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In setup mode, back stores the result before the default handling closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(keyWord == 0){
				finish2Result();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_on://窗帘开
			curtain_bar_command(device, 1);
			break;
		case R.id.btn_stop://窗帘停
			curtain_bar_command(device, 2);
			break;
		case R.id.btn_off://窗帘关
			curtain_bar_command(device, 0);
			break;
		case R.id.bt_changec://窗帘分格
			curtain_bar_command(device, 42);
			break;
		// Save and the back arrow store a result only in setup mode, then both close the screen.
		case R.id.tv_save:
			if(keyWord == 0){
				finish2Result();
			}
			finish();
			break;
		case R.id.top_left:
			if(keyWord == 0){
				finish2Result();
			}
			finish();
			break;
		default:
			break;
		}
	}

}
