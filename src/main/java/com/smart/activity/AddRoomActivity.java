/*
 * Adds or edits a room and lets the user bind at most one stored network camera to it, returning
 * the Room to the calling screen as a result. init decides the mode from whether a Room extra is
 * present and builds one checkbox row per stored camera. In edit mode it pre-checks the bound
 * camera. Row clicks record the chosen camera in mIPCamera and keep a single box checked through
 * list_ip_cb. Saving validates the name and copies the chosen camera id into the room.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.entity.CMDCode;
import com.smart.entity.IPCamera;
import com.smart.entity.Room;
import com.smart.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加或修改房间
 */
@SuppressLint("InflateParams") public class AddRoomActivity extends BaseActivity{

	@ViewInject(R.id.btn_save) private Button btnSave;
	@ViewInject(R.id.cet_name) private ClearEditText etName;
	@ViewInject(R.id.top_center)TextView tvInfo;
	@ViewInject(R.id.ll_camera_list)LinearLayout ll_camera_list;
	
	/**
	 * Holds at most one entry: the checkbox that is currently checked, so the next selection can
	 * uncheck it.
	 */
	List<CheckBox>list_ip_cb = new ArrayList<CheckBox>();
	/**
	 * Cached camera list from the database; loaded only on the first getCamearLayout call.
	 */
	List list_IPCamera = null;
	private DbUtils db;
	private String name;
	Room room;
	/**
	 * Set only when a camera row is clicked; null means the room's existing camera binding is left
	 * unchanged.
	 */
	IPCamera mIPCamera;
	int active;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_room);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	private boolean isLegal(){
		boolean b= false;
		name = etName.getText().toString().trim();
		if(name.equals("")){
			showToast(R.string.enter_name);
			etName.setShakeAnimation();
		}else{
			// The title text serves as the mode flag: the duplicate-name check runs only when
			// adding, so renaming a room in edit mode skips it.
			if(!tvInfo.getText().toString().equals(getString(R.string.modify_room))){
				DbUtils db = DbUtils.create(this);
				Room r;
				try {
					r = db.findFirst(Selector.from(Room.class).where("room_name", "=", name));
					if(r!= null) {
						showToast(R.string.existsed_room);
						return b;
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}	
			room.setRoom_name(name);
			b = true;
		}
		return b;
	}
	
	protected void addListener() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isLegal()){
					// Without a row click the camera id is not touched, so an edited room keeps
					// its earlier binding.
					if(mIPCamera!=null)  room.setCamer_id(mIPCamera.getId());
					Intent intent = new Intent(AddRoomActivity.this,ManageAreaActivity.class);
					intent.putExtra(Room.class.getName(), room);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { finish();}
		});
	}

	/**
	 * Wraps obj in a CMDCode with the given active value, keyword 512 and direction 4, and
	 * broadcasts it with action "DataBroadcastReceiver" under the "object" extra; any receiver
	 * registered for that action picks it up.
	 */
	public void SendCMD(int act,Object obj){
		CMDCode cmd = new CMDCode();
		cmd.setActive(act);
		cmd.setKeyword(512);
		cmd.setMsgData(obj);
		cmd.setDirection(4);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}
	
	protected void clean() {
		
	}

	protected void init() {
		db = DbUtils.create(this);
		room = (Room) getIntent().getSerializableExtra(Room.class.getName());
		active = getIntent().getIntExtra("Active", 14);
		if(room ==null) {
			room = new Room();
			tvInfo.setText(R.string.add_room);
			// A new room has camera id 0, which matches no row, so nothing starts checked.
			getCamearLayout(ll_camera_list,0);
		}else{
			etName.setText(room.getRoom_name());
			tvInfo.setText(R.string.modify_room);
			getCamearLayout(ll_camera_list,room.getCamer_id());
		}
	}

	@Override
	protected void setData() {
		findViewById(R.id.top_right).setVisibility(View.GONE);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 加载所有的摄像头,并勾选房间已绑定的摄像头
	 * @param ll
	 */
	public void getCamearLayout(LinearLayout ll,int room_cb_id){
		list_ip_cb.clear();
		try {
			if(list_IPCamera == null) list_IPCamera=db.findAll(IPCamera.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// With no stored cameras the list area stays empty and nothing can be bound.
		if(list_IPCamera == null || list_IPCamera.size() ==0) return;
		for(int i=0;i<list_IPCamera.size();i++){
			final IPCamera ic = (IPCamera) list_IPCamera.get(i);
			View v = LayoutInflater.from(this).inflate(R.layout.item_camear, null);
			v.setTag(ic);
			ll.addView(v);
			TextView tvName = (TextView) v.findViewById(R.id.tv_camera_name);
			CheckBox cb = (CheckBox) v.findViewById(R.id.cb_camera);
			// The checkbox is not clickable on its own, so checking happens only through the row
			// click and changeItemState, which keeps the single-choice rule.
			cb.setClickable(false);
			// A bound id of 0 is treated as no binding, so no row is pre-checked in that case.
			if(room_cb_id!=0 && room_cb_id == ic.getId())  {
				cb.setChecked(true);
				list_ip_cb.add(cb);
			}
			tvName.setText(ic.getAlias());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IPCamera ip = (IPCamera) v.getTag();
					mIPCamera = ip;
					changeItemState(v);
				}
			});
		}
	}
	
	
	public void changeItemState(View v){
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_camera);
		// The previously checked box is unchecked before the new one is recorded; clicking the row
		// that is already checked unchecks it and then checks it again, so it stays checked.
		if(list_ip_cb.size() == 0){
			list_ip_cb.add(cb);
		}else{
			CheckBox cb1 = list_ip_cb.get(0);
			cb1.setChecked(false);
			list_ip_cb.clear();
			list_ip_cb.add(cb);
		}
		cb.setChecked(true);
	}
}
