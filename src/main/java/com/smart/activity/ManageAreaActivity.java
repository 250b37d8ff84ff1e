/*
 * Lists the home's rooms and lets the user open, delete, edit or add them. init loads the rooms
 * from the local database on a background thread, and message 99 on the handler then passes them
 * to the list adapter on the main thread. Add, delete and edit are sent as CMDCode broadcasts on
 * the "DataBroadcastReceiver" action to this package. A new room joins the list only when an
 * "AreaListReceiver" broadcast with Active 14 reaches AreaReceiver. The add popup offers four
 * preset room sets, or a single room entered in AddRoomActivity; a preset is sent only if none of
 * its room names is already listed.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.adapter.SupervisorAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.entity.Room;
import com.smart.interfaces.SendMsg;
import com.smart.model.MyDbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for the anonymous Handler below, which keeps a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class ManageAreaActivity extends BaseActivity implements SendMsg {

	@ViewInject(R.id.top_right)
	private TextView addRoom;
	
	@ViewInject(R.id.top_left)
	private TextView back;

	@ViewInject(R.id.lv_area)
	private ListView lv;

	@ViewInject(R.id.top_center)
	private TextView topInfo;

	/**
	 * Null until the loader thread started in init assigns it; the click handlers, msg and
	 * AreaReceiver read it as the loaded list.
	 */
	private List<Room> rooms = null;

	/**
	 * Built on the first 99 message; later 99 messages only hand it the current list and refresh
	 * it.
	 */
	private SupervisorAdapter adapter;
	private DbUtils db;
	private Context context;
	/**
	 * This activity, passed to the adapter as its SendMsg callback.
	 */
	private SendMsg send;
	/**
	 * Room last given to msg; the delete dialog's listener and the cancelled-edit branch of
	 * onActivityResult use it after msg returns.
	 */
	private Room room;
	PopupWindow pop = null;//添加区域的弹出窗体
	
	/**
	 * Preset room sets for the popup; each Room is built from a name only, and a whole array goes
	 * out as one add command.
	 */
	Room[] room1 = {new Room("客厅"),new Room("餐厅"),new Room("主卧"),new Room("厨房"),new Room("浴室"),new Room("阳台"),};
	Room[] room2 = {new Room("客厅"),new Room("餐厅"),new Room("主卧"),new Room("次卧"),new Room("厨房"),new Room("浴室"),new Room("阳台"),new Room("走廊"),};
	Room[] room3 = {new Room("客厅"),new Room("餐厅"),new Room("主卧"),new Room("次卧"),new Room("客卧"),new Room("书房"),new Room("厨房"),new Room("浴室"),new Room("阳台"),new Room("走廊"),};
	Room[] room4 = {
		new Room("车库"),new Room("花园"),
		new Room("一楼会客厅"),new Room("一楼厨房"),new Room("一楼餐厅"),new Room("一楼卫生间"),new Room("一楼保姆室"),
		new Room("二楼主卧"),new Room("二楼次卧"),new Room("二楼书房"),new Room("二楼卫生间"),new Room("二楼露台"),
		new Room("三楼娱乐室"),new Room("三楼花园"),
		}; 
	/**
	 * Name lists for each preset and for the current rooms, used by the popup handlers to find
	 * preset names that already exist.
	 */
	List<String> sroom1 = new ArrayList<String>();
	List<String> sroom2 = new ArrayList<String>();
	List<String> sroom3 = new ArrayList<String>();
	List<String> sroom4 = new ArrayList<String>();
	List<String> sroomOld = new ArrayList<String>();
	/**
	 * Per-preset flags, set to true at the start of each click and cleared when any duplicate name
	 * is found.
	 */
	boolean f1 = true;
	boolean f2 = true;
	boolean f3 = true;
	boolean f4 = true;
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 99 is sent only by the loader thread in init after rooms is assigned; handling it
			// here keeps the adapter and ListView work on the main thread.
			case 99:
				if (adapter == null) {
					adapter = new SupervisorAdapter(rooms, context,
							send);
					lv.setAdapter(adapter);
				} else {
					adapter.setList(rooms);
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		};
	};
	AreaReceiver areaReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_area);
		// Injection must run before init and setData, because both reach the annotated views.
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {

		db = DbUtils.create(this);
		send = this;
		context = this;
		// Registered before the load starts; clean unregisters it when the activity is destroyed.
		register();//注册区域管理广播接收器
		new Thread() {
			public void run() {
				// Runs off the main thread, so the result is handed over through message 99
				// instead of touching the views here.
				rooms = MyDbUtils.findRooms(db);//从数据库中获取所有区域的集合
				handler.sendEmptyMessage(99);
			};
		}.start();
	}

	@Override
	protected void setData() {

		topInfo.setText(R.string.area_manage);

	}

	@Override
	protected void addListener() {

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Room r = rooms.get(position);
				Intent i = new Intent(context, ManageDeviceActivity.class);
				// The Room goes as a Serializable extra keyed by its class name, the same key used
				// for AddRoomActivity requests and results.
				i.putExtra(Room.class.getName(), r);
				startActivity(i);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addRoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createPopUpWindow(v);
			}
		});

	}
	/**
	 * 
	 * @param room:要操作的区域
	 * @param key：14代表添加区域，15代表删除区域，16代表修改区域
	 */
	void SendCMD(Room room,int key ) {
		
		CMDCode cmd = new CMDCode();
		cmd.setActive(key);
		// Both SendCMD overloads use this same keyword; only the action code and the payload
		// differ.
		cmd.setKeyword(5120);
		cmd.setMsgData(room);
		Intent intent = new Intent("DataBroadcastReceiver");
		// Setting the package limits delivery of the broadcast to receivers inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("object", cmd);
		// 发送广播
		sendBroadcast(intent);
	}
	/**
	 * 发送一套房子的数据
	 * @param room
	 */
	void SendCMD(Room[] room) {
		
		CMDCode cmd = new CMDCode();
		// Always the add code, so a whole preset is added with one command carrying the Room
		// array.
		cmd.setActive(14);
		cmd.setKeyword(5120);
		cmd.setMsgData(room);
		Intent intent = new Intent("DataBroadcastReceiver");
		intent.setPackage(getPackageName());
		intent.putExtra("object", cmd);
		// 发送广播
		sendBroadcast(intent);
	}
	@Override
	protected void clean() {
		
		// Pairs with register in init; onDestroy calls this after super.onDestroy.
		unregisterReceiver(areaReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	@Override
	public void msg(Object obj, int active) {
		// Stored in the field because the dialog listener and onActivityResult use it after this
		// method has returned.
		room = (Room) obj;
		switch (active) {
		case 15:
			// contains uses Room's equals; if no listed room matches, no dialog is shown and
			// nothing changes.
			if(rooms.contains(room)){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.warning);
				builder.setMessage(getString(R.string.delete_all));
				builder.setNegativeButton(R.string.cancle,null);
				builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						rooms.remove(room);//此处不判断集合中是否包含这个区域是因为，刚才已经判断过了
						LogUtils.i("从集合中删除这个区域！");
						// The room leaves the list and the delete command is sent before the
						// database work, so a DbException returns with both already done but the
						// list view not refreshed.
						SendCMD(room,15);
						try {
							// Devices whose room_id matches are deleted first, then the room row
							// itself.
							db.delete(Device.class, WhereBuilder.b("room_id", "=",room.getRoom_id()));
							db.delete(room);
							dialog.dismiss();
						} catch (DbException e) {
							e.printStackTrace();
							return;
						}
						adapter.notifyDataSetChanged();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
		}
			break;
		case 16:
			Intent i = new Intent(this,AddRoomActivity.class);
			i.putExtra(Room.class.getName(), room);
			// The room is taken out of the list while it is edited; on RESULT_OK only command 16
			// is sent, and on RESULT_CANCELED the room is put back.
			rooms.remove(room);
			adapter.notifyDataSetChanged();
			startActivityForResult(i, 16);
			break;
		}
	}
	
	/**
	 * 注册区域管理广播接收器
	 */
	private void register(){
		
		areaReceiver = new AreaReceiver();
		IntentFilter filter = new IntentFilter("AreaListReceiver");
		// The overload with export flags exists from API 33; RECEIVER_NOT_EXPORTED limits the
		// receiver to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(areaReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(areaReceiver, filter);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 14 comes from the single-room entry in the popup; the new room is only announced
		// here, and rooms gains it only through AreaReceiver.
		if(requestCode == 14){
			
			switch (resultCode) {
			case Activity.RESULT_OK:
				Room r = (Room) data.getSerializableExtra(Room.class.getName());
				showToast(getString(R.string.area_add)+r.getRoom_name());
				SendCMD(r,14);
				break;
	
			default:
				break;
			}
		}else if(requestCode == 16){
			
			switch (resultCode) {
			case Activity.RESULT_OK:
				Room r = (Room) data.getSerializableExtra(Room.class.getName());
				SendCMD(r,16);
				showToast(getString(R.string.area_modify)+r.getRoom_name());
				break;
				
			case Activity.RESULT_CANCELED:
				// Restores the room that msg removed for action 16, read from the field set there.
				rooms.add(room);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	class AreaReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only Active 14 is handled; any other code, including the default 0 when the extra is
			// missing, is ignored.
			if(intent.getAction().equals("AreaListReceiver")){
				Room r = (Room) intent.getSerializableExtra(Room.class.getName());
				int active = intent.getIntExtra("Active", 0);
				switch (active) {
				case 14:
					//添加区域
					if(!isHave(rooms, r)){
						
						// isHave matches by room id, so a room already in the list is not added
						// again.
						rooms.add(r);
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Returns true when any element of list has the same room id as r; a null or empty list
	 * returns false without reading r.
	 */
	public boolean isHave(List list, Room r) {
		boolean flag = false;

		if ((list == null) || (list.size() == 0)) {
			return false;
		} else {
			for (int j = 0; j < list.size(); j++) {
				Room room = (Room) list.get(j);
				if (room.getRoom_id() == r.getRoom_id()) {
					flag = true;
					break;
				}
			}
			return flag;
		}
	}
	//添加区域，弹出窗体
	protected void createPopUpWindow(View view) {

		/**
		 * 实例化弹出窗体，并设置属性
		 */
		if (pop == null) {
			// The window is created once and reused, but its content view and click listeners are
			// built again on every open.
			pop = new PopupWindow();
		}
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside touch lets a tap outside the window dismiss
		// it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		/**
		 * 获得view
		 */
		View v = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView tv_four = (TextView) v.findViewById(R.id.tv_dlna);
		TextView tv_two = (TextView) v.findViewById(R.id.tv_search);
		TextView tv_sw = (TextView)v.findViewById(R.id.tv_de);
		TextView tv_frist = (TextView)v.findViewById(R.id.tv_frist);
		TextView tv_second = (TextView)v.findViewById(R.id.tv_second);
		tv_four.setText(R.string.two_room_two_halls);
		tv_two.setText(R.string.one_room_one_halls);
		tv_frist.setText(R.string.three_room_two_halls);
		tv_second.setText(R.string.add_area);
		tv_sw.setText(R.string.villa);
		pop.setContentView(v);

		LinearLayout four = (LinearLayout) v.findViewById(R.id.ll_dlna);
		four.setVisibility(View.VISIBLE);
		LinearLayout two = (LinearLayout) v.findViewById(R.id.ll_search);
		two.setVisibility(View.VISIBLE);
		LinearLayout sw = (LinearLayout) v.findViewById(R.id.ll_de);
		sw.setVisibility(View.VISIBLE);
		LinearLayout sd = (LinearLayout) v.findViewById(R.id.ll_sd);
		LinearLayout fm = (LinearLayout) v.findViewById(R.id.ll_fm);
		
		sd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check compares room names, not ids, between this preset and the current
				// rooms.
				for(Room r :room3){
					sroom3.add(r.getRoom_name());
				}
				sroomOld.clear();
				for(Room r : rooms){
					sroomOld.add(r.getRoom_name());
				}
				// f3 starts true and any existing room of this preset sets it false.
				f3 = true;
				for(String r : sroomOld){
					if(sroom3.contains(r)){
						Toast.makeText(ManageAreaActivity.this, "当前"+r+"区域已添加", Toast.LENGTH_SHORT).show();
						f3 = false;
					}
				}
				// The preset is sent only when none of its rooms exists yet.
				if(f3){
					SendCMD(room3);//封装发送数据的类
				}
				// The popup closes whether or not the preset was sent; a sent preset appears in
				// the list only after AreaReceiver receives the rooms.
				pop.dismiss();
			}
		});
		
		fm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManageAreaActivity.this,AddRoomActivity.class);
				// Request code 14 sends the result to the add branch of onActivityResult.
				startActivityForResult(intent, 14);
				pop.dismiss();
			}
		});

		sw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(Room r :room4){
					sroom4.add(r.getRoom_name());
				}
				sroomOld.clear();
				for(Room r : rooms){
					sroomOld.add(r.getRoom_name());
				}
				// Same check as the other presets over the room4 names; each existing name shows
				// its own toast.
				f4 = true;
				for(String r : sroomOld){
					if(sroom4.contains(r)){
						Toast.makeText(ManageAreaActivity.this, "当前‘"+r+"’区域已添加", Toast.LENGTH_SHORT).show();
						f4 = false;
					}
				}
				if(f4){
					SendCMD(room4);//封装发送数据的类
				}
				pop.dismiss();
			}
		});
		two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(Room r :room1){
					sroom1.add(r.getRoom_name());
				}
				sroomOld.clear();
				for(Room r : rooms){
					sroomOld.add(r.getRoom_name());
				}
				// Same name check for room1; any listed name from this set blocks the whole set.
				f1 = true;
				for(String r : sroomOld){
					if(sroom1.contains(r)){
						Toast.makeText(ManageAreaActivity.this, "当前"+r+"区域已添加", Toast.LENGTH_SHORT).show();
						f1 = false;
					}
				}
				if(f1){
					SendCMD(room1);//封装发送数据的类
				}
				pop.dismiss();
			}
		});
		four.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(Room r :room2){
					sroom2.add(r.getRoom_name());
				}
				sroomOld.clear();
				for(Room r : rooms){
					sroomOld.add(r.getRoom_name());
				}
				// Same name check for room2, with f2 as its flag.
				f2 = true;
				for(String r : sroomOld){
					if(sroom2.contains(r)){
						Toast.makeText(ManageAreaActivity.this, "当前"+r+"区域已添加", Toast.LENGTH_SHORT).show();
						f2 = false;
					}
				}
				if(f2){
					SendCMD(room2);//封装发送数据的类
				}
				pop.dismiss();
			}
		});
		/**
		 * 显示弹出窗口
		 */
		pop.showAsDropDown(view);

	}

}
