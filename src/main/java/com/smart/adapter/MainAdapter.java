/*
 * Binds the rows of a main-screen list. The int keyword picks which row builder getView uses, and
 * so which item type the list holds: IPCamera, UseScene, UseTimer, Defend or Device. Every builder
 * first calls initView, which inflates or recycles one row layout and points the holder field at
 * its views. The builder then sets the icon and name, and chooses whether the switch, the radio
 * group or the text button shows. User actions go out through SendMsg.msg with the item and an int
 * command, mostly after canClick throttles repeats on the same row.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.MyCamera;
import com.example.samplesep2p_appsdk.TouchedView;
import com.welladex.neuterVersion.R;
import com.smart.MyAppliction;
import com.smart.activity.MainActivity;
import com.smart.adapter.holder.Holder;
import com.smart.entity.Defend;
import com.smart.entity.Device;
import com.smart.entity.IPCamera;
import com.smart.entity.UseScene;
import com.smart.entity.UseTimer;
import com.smart.interfaces.SendMsg;
import com.aldatix.library.view.MySwitchButton;

import java.util.ArrayList;
import java.util.List;

/***
 * 主界面适配器
 * 
 *
 */
public class MainAdapter extends Adapter {
	/**
	 * Selects the row builder in getView; setKeyword changes it and rebinds every row.
	 */
	int keyword;
	List list;
	Context context;
	/**
	 * Set by initView to the views of the row being bound; each builder reads it only during its
	 * own call.
	 */
	Holder holder ;
	SendMsg send;
	TouchedView tView;
	LinearLayout ll_video_btn;
	ImageView qdxj;
	/**
	 * Position of the last row checked by isSame; -1 means none yet, so the first click on any row
	 * counts as a new row.
	 */
	private	int location =-1;
	/**
	 * Time in ms of the last accepted click, compared by isOftenClick.
	 */
	private long timestamp;
	String lastText ;
	/**
	 * Ticks run by all camera poll threads together; once it reaches 100 every poll loop stops,
	 * including loops started later.
	 */
	int mCount =0;
	/**
	 * did of the camera whose row shows the connection label; starts empty until
	 * setModifyEnableIPCamera stores one.
	 */
	private String enableCameraDid ="";
	
	public MainAdapter(List list, Context c,int k,SendMsg send,TouchedView tView,LinearLayout ll_video_btn ,ImageView qdxj) {
		// setList turns a null list into an empty one, so getCount never sees null.
		setList(list);
		this.context = c;
		keyword = k;
		this.send = send;
		this.tView = tView;
		this.ll_video_btn = ll_video_btn;
		this.qdxj =qdxj;
	}
	
	public List getList() {
		return list;
	}
	
	public void setKeyword(int k) {
		keyword = k;
		notifyDataSetChanged();
	}
	
	/**
	 * Only an accepted click moves timestamp, so with clicks at 0, 300 and 450 ms the second is
	 * refused and the third passes, as 450 - 0 is not under 400.
	 */
	private boolean isOftenClick(){
		long time = System.currentTimeMillis();
		if(time - timestamp < 400){
			return true ;
		}
		timestamp = time;
		return false;
	}
	
	/**
	 * Compares with the stored position and then stores the new one, so it reports true only for
	 * two calls in a row with the same position.
	 */
	private boolean isSame(int position){
		if(location == position){
			return true ;
		}
		location = position ;
		return false ;
	};
	
	/**
	 * A null or empty did is ignored; the list is rebound only when the did differs from the
	 * current one.
	 */
	public void setModifyEnableIPCamera(String did) {
		if (TextUtils.isEmpty(did)) {
			return;
		}
		if (!did.equals(enableCameraDid)) {
			enableCameraDid = did;
			notifyDataSetChanged();
		}		
	}
	
	/**
	 * A different row always passes and records its time. Repeat clicks on the same row must be at
	 * least 400 ms apart.
	 */
	private boolean canClick(int position){
		if(!isSame(position)){
			timestamp = System.currentTimeMillis();
			return true;
		}
		if(isOftenClick()){
			return false;
		}
		return true;
	}

	/**
	 * Chooses a drawable by device type. For types with two images, state 0 gives the off image
	 * and any other state the on image. Types not listed get ic_others_ele. Example: type 100 with
	 * state 3 shows ic_light.
	 */
	void setIcoView(ImageView iv, int type, int state) {
		switch (type) {
		case 501:
			iv.setImageResource(R.drawable.ic_dvd);
			break;
		case 503:
			iv.setImageResource(R.drawable.ic_projector);
			break;
		case 200:
			if (state == 0) {
				iv.setImageResource(R.drawable.ic_menjin_close);
			} else {
				iv.setImageResource(R.drawable.ic_menjin);
			}
			break;
		case 408:
			if (state == 0) {
				iv.setImageResource(R.drawable.ic_menjin_close);
			} else {
				iv.setImageResource(R.drawable.ic_menjin);
			}
			break;
		case 505:
			iv.setImageResource(R.drawable.ic_aircondition);
			break;
		case 100:
			if (state == 0) {
				iv.setImageResource(R.drawable.light_off);
			} else {
				iv.setImageResource(R.drawable.ic_light);
			}
			break;
		case 701:
			if (state == 0) {
				iv.setImageResource(R.drawable.warm_light_off);
			} else {
				iv.setImageResource(R.drawable.ic_warm_light);
			}
			break;
		case 702:
			if (state == 0) {
				iv.setImageResource(R.drawable.color_light_off);
			} else {
				iv.setImageResource(R.drawable.ic_color_light);
			}
			break;
		case 504:
			iv.setImageResource(R.drawable.ic_tv);
			break;
		case 300:
			iv.setImageResource(R.drawable.ic_curtain);
			break;
		case 301:
			iv.setImageResource(R.drawable.ic_rollingscreen);
			break;
		default:
			iv.setImageResource(R.drawable.ic_others_ele);
			break;
		}
	}
	
	/**
	 * Inflates a new row only when no recycled view is given, caching its five child views in a
	 * Holder tag; a recycled row reuses its tag.
	 */
	@SuppressLint("InflateParams") private View initView(View v) {
		if(v == null){
			v =	LayoutInflater.from(context).inflate(R.layout.item_main_item, null);
			holder = new Holder();
			holder.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) v.findViewById(R.id.tv_name);
			holder.tv1 = (TextView) v.findViewById(R.id.tv_execute);
			holder.mySwitch = (MySwitchButton) v.findViewById(R.id.switch_btn);
			holder.rg = (RadioGroup) v.findViewById(R.id.rg_curtain);
			v.setTag(holder);
		}else{
			holder = (Holder) v.getTag();
		}
		return v;
	}

	/**
	 * Takes View visibility constants for the switch, the radio group and the text button, in that
	 * order.
	 */
	private void showView(int switchVisibility,int groupVisibility,int textVisibility){
		holder.mySwitch.setVisibility(switchVisibility);
		holder.rg.setVisibility(groupVisibility);
		holder.tv1.setVisibility(textVisibility);
	}

	/**
	 * Device type of the row bound last; written by getBlendView and getCommonView during binding.
	 */
	int type;
	private View getCamView(final int position, View v){
		v = initView(v);
		final Holder holder = this.holder; // this row's views, for the poll and the click that come later
		final IPCamera cam = (IPCamera) list.get(position);
		// Only the row whose did matches enableCameraDid shows the text button and starts polling;
		// other camera rows hide all three controls.
		if (null != cam && enableCameraDid.equals(cam.getDid())) {
			final MyCamera mMyCamera = MyAppliction.mMyCamera;
			if (mMyCamera.isConnectioned()) {
				holder.tv1.setText("断开");
			}
			
			showView(View.GONE,View.GONE, View.VISIBLE);
			holder.tv1.setBackgroundColor(Color.parseColor("#00000000"));
			// Each bind of the matching row starts another thread, which posts a UI update once a
			// second while mCount is below 100. The update calls notifyDataSetChanged, which binds
			// the rows again through getView.
			new Thread() {
				public void run() {
					while (mCount < 100) {
						((MainActivity) context).runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										// mCount grows on the UI thread, while the loop test reads
										// it on the poll thread.
										mCount++;
										if (mMyCamera.isConnectioned()) {
											holder.tv1.setText("断开");
											Log.d("延迟更新ui", "延迟更新ui");
											notifyDataSetChanged();
										} else {
											holder.tv1.setText("已断开");
											notifyDataSetChanged();
										}
									}
								});

						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();

		}else {
			showView(View.GONE,View.GONE, View.GONE);
		}
		holder.ivIcon.setImageResource(R.drawable.ic_camera);
		holder.tvName.setText(cam.getAlias());
		// Attached on every camera row, even when its label is hidden.
		holder.tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disconnects the shared camera, hides the caller's video view and button bar, and
				// shows qdxj again before rebinding the list.
				Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
				MyCamera mMyCamera = MyAppliction.mMyCamera;
				mMyCamera.disconnectCamera();
				
				tView.setVisibility(View.GONE);
				ll_video_btn.setVisibility(View.GONE);
				qdxj.setVisibility(View.VISIBLE);
				holder.tv1.setText("已断开");
				notifyDataSetChanged();
			}
		});
		
		return v;
	}
	
	/** 控制情景界面 */
	private View getSceneView(final int position,View v){
		v = initView(v);
		final UseScene us = (UseScene) list.get(position);
		holder.tvName.setText(us.getName());
		holder.ivIcon.setImageResource(R.drawable.ic_scene);
		showView(View.GONE,View.GONE, View.VISIBLE);
		holder.tv1.setBackgroundResource(R.drawable.selector_btn_execute);
		// Keeps the previous label text in lastText before the row is cleared to show only the execute
		// background.
		lastText=(String) holder.tv1.getText();
		holder.tv1.setText("");
		holder.tv1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				// Sends the scene with command 1 only when canClick allows.
				if(canClick(position)){
					send.msg(us,1);
					Log.i("/** 控制情景界面 */", "/** 控制情景界面 */");
				}
			}
		});
		return v;
	}

	@SuppressLint("NewApi") private View getTimerView(final int position,View v) {
		v = initView(v);
		final UseTimer ut = (UseTimer) list.get(position);
		holder.ivIcon.setImageResource(R.drawable.ic_clock);
		holder.tvName.setText(ut.getName()+"    "+ut.getTime());
		showView(View.VISIBLE,View.GONE, View.GONE);
		// A nonzero timer state shows the switch as on.
		holder.mySwitch.setChecked(ut.getState() == 0?false:true);
		holder.mySwitch.setOnCircleClickListner(new MySwitchButton.OnCircleClickListner() {
			
			@Override
			public void onClick(View v, boolean isChecked) {
				if(canClick(position)){
					// Stores the new state on the timer before sending, so a later rebind shows
					// the switch as the user left it.
					ut.setState(isChecked?1:0);
					send.msg(ut,isChecked?1:0);
				}
			}
		});
		return v;
	}
	
	@SuppressLint("NewApi") private View getBlendView(final int position,View v){
		v = initView(v);
		final Device device = (Device) getItem(position);
		 type = device.getDevice_type();
		setIcoView(holder.ivIcon, type, device.getDevice_state());
		holder.tvName.setText(device.getDevice_Name());
		// For types 300 and 301 the radio group replaces the switch, and its three buttons send 1,
		// 2 and 0.
		if(type == 300||type==301){
			showView(View.GONE,View.VISIBLE, View.GONE);
			holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(canClick(position)){
						switch (checkedId) {
						case R.id.rb_cutain_on:
							send.msg(device, 1);
							break;
						case R.id.rb_cutain_stop:
							send.msg(device,2);
							break;
						case R.id.rb_cutain_off:
							send.msg(device,0);
							break;
						default:
							break;
						}
					}
				}
			});
		}else{
			// A jack value of "no" leaves the row with no control at all.
			if("no".equals(device.jack)){
				showView(View.GONE,View.GONE, View.GONE);
			}else{
				showView(View.VISIBLE,View.GONE, View.GONE);
				// Only state 1 shows as on here, while getCommonView treats any nonzero state as
				// on.
				holder.mySwitch.setChecked(device.getDevice_state() == 1 ? true : false);
				holder.mySwitch.setOnCircleClickListner(new MySwitchButton.OnCircleClickListner() {
					@Override
					public void onClick(View v, boolean isChecked) {
						if(canClick(position)){
							if(!isChecked){
								device.setDevice_state(0);
								send.msg(device, 0);
							}else{
								device.setDevice_state(1);
								send.msg(device, 1);
							}
							// Rebinds so the icon follows the new device state through setIcoView.
							notifyDataSetChanged();
						}
					}
				});
			}
		}
		return v;
	}
	
	private View getCurtainView(int position,View v){
		v = initView(v);
		final Device curtain = (Device) getItem(position);
		showView(View.GONE,View.VISIBLE, View.GONE);
		// Type 300 gets ic_curtain; any other type gets ic_rollingscreen.
		if(curtain.getDevice_type()==300){
			holder.ivIcon.setImageResource(R.drawable.ic_curtain);
		}else{
			holder.ivIcon.setImageResource(R.drawable.ic_rollingscreen);
		}
		// Looked up from the row view on each bind, not cached in the holder.
		final RadioButton bt1 = (RadioButton)v.findViewById(R.id.rb_cutain_on);
		final RadioButton bt2 = (RadioButton)v.findViewById(R.id.rb_cutain_stop);
		final RadioButton bt3 = (RadioButton)v.findViewById(R.id.rb_cutain_off);
		holder.tvName.setText(curtain.getDevice_Name());
		holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				System.out.println("----onCheckedChanged---");
				// Sends with no canClick throttle, then unchecks the chosen button.
				switch (checkedId) {
				case R.id.rb_cutain_on:
					
					send.msg(curtain, 1);
					bt1.setChecked(false);
					break;
				case R.id.rb_cutain_stop:
					send.msg(curtain,2);
					bt2.setChecked(false);
					break;
				case R.id.rb_cutain_off:
					send.msg(curtain,0);
					bt3.setChecked(false);
					break;
				default:
					break;
				}
			
			}
		});
		return v;
	}
	
	private View getDefendView(final int position,View v) {
		v = initView(v);
		final Defend device = (Defend) getItem(position);
		if(device.getType()==408){
			holder.ivIcon.setImageResource(R.drawable.ic_defend);
		}else{
			holder.ivIcon.setImageResource(R.drawable.ic_defend);
		}
		holder.tvName.setText(device.getName());
		showView(View.VISIBLE,View.GONE, View.GONE);
		// State 1 shows as on; the click sends 1 or 0 but leaves the Defend object's state
		// unchanged.
		holder.mySwitch.setChecked(device.getState() == 1?true:false);
		holder.mySwitch.setOnCircleClickListner(new MySwitchButton.OnCircleClickListner() {
			
			@Override
			public void onClick(View v, boolean isChecked) {
				if(canClick(position)){
					if (!isChecked) {
						send.msg(device, 0);
					}else{
						send.msg(device, 1);
					}
				}
			}
		});
		return v;
	}
	
	@SuppressLint("NewApi") private View getDoor_ControlView(final int position,View v) {
		v = initView(v);
		final Device device = (Device) list.get(position);
		holder.tvName.setText(device.getDevice_Name());
		setIcoView(holder.ivIcon, device.getDevice_type(), device.getDevice_state());
		showView(View.GONE,View.GONE, View.VISIBLE);
		holder.tv1.setBackgroundResource(R.drawable.selector_btn_execute);
		// Empty text lets the execute background drawable stand alone as the button.
		holder.tv1.setText("");
		holder.tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canClick(position)){
					// Always sends command 1; this row has no off action.
					send.msg(device, 1);
				}
			}
		});
		return v;
	}
	
	@SuppressLint("NewApi") private View getCommonView(final int position,View v){
		v = initView(v);
		final Device device = (Device) getItem(position);
		type = device.getDevice_type();
		setIcoView(holder.ivIcon, type, device.getDevice_state());
		holder.tvName.setText(device.getDevice_Name());
		if("no".equals(device.jack)){
			showView(View.GONE,View.GONE, View.GONE);
		}else{
			showView(View.VISIBLE,View.GONE, View.GONE);
			// Any nonzero state shows as on, so a device in state 2 shows checked here.
			holder.mySwitch.setChecked(device.getDevice_state() == 0 ? false : true);
			holder.mySwitch.setOnCircleClickListner(new MySwitchButton.OnCircleClickListner() {
				@Override
				public void onClick(View v, boolean isChecked) {
					if(canClick(position)){
						if(!isChecked){
							device.setDevice_state(0);
							send.msg(device, 0);
						}else{
							device.setDevice_state(1);
							send.msg(device, 1);
						}
						notifyDataSetChanged();
					}
				}
			});
		}
		return v;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// 1024 and 1536 both use getCommonView; any other keyword returns the recycled view
		// unchanged.
		switch (keyword) {
		case 4864:
			v = getCamView(position, v);
			break;
		case 2048:
			v = getSceneView(position,v);
			break;
		case 2304:
			v = getTimerView(position,v);
			break;
		case 1024:
			v = getCommonView(position,v);
			break;
		case 768:
			v = getBlendView(position,v);
			break;
		case 1280:
			v = getCurtainView(position,v);
			break;
		case 4096:
			v = getDefendView(position,v);
			break;
		case 1792:
			v = getDoor_ControlView(position,v);
			break;
		case 1536:
			v = getCommonView(position,v);
			break;
		default:
			break;
		}
		return v;
	}

	@Override
	public void setList(List list) {
		if(list != null){
			this.list = list;
		}else{
			this.list = new ArrayList();
		}
	}

}
