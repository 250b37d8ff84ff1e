/*
 * Lets the user pick a device type from a grid, name it, and optionally attach it to an existing
 * relay device, then returns the new Device to the calling screen as an activity result. init
 * loads the room id from the intent and fetches relay-capable devices on a background thread.
 * setData fills the grid with fixed device types, and the grid click stores the chosen entry in
 * the device field. The save button checks the choice, the name and the relay option in turn. It
 * either returns at once or opens createDialog, whose confirm button returns the device.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.adapter.DeviceTypeAdapter;
import com.smart.entity.Device;
import com.smart.entity.Room;
import com.smart.model.MyDbUtils;
import com.smart.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备
 */
@SuppressLint("InflateParams") public class AddDeviceActivity extends BaseActivity {
	
	@ViewInject(R.id.gridView1)GridView gridView;
	@ViewInject(R.id.btn_add_device)Button btnSave;
	@ViewInject(R.id.et_device_name)ClearEditText etName;
	@ViewInject(R.id.cb_relayed)CheckBox cbRelayed;
	@ViewInject(R.id.top_right) TextView top_right;
	DbUtils db;//数据库
	View v;
	PopupWindow pop;
	/**
	 * list holds the fixed type entries shown in the grid; relays holds stored devices whose
	 * relayed column is "yes" and feeds both the save-time check and the relay dialog.
	 */
	List<Device> list,relays;//新设备类型的列表,可中转设备的list
	Device device;//新设备
	/**
	 * r_id stays 0 when no Room extra arrives; relay_id 0 means no relay has been picked yet,
	 * which the dialog's confirm button relies on.
	 */
	int r_id,relay_id = 0;//新设备所属房间id，中转设备的id
	DeviceTypeAdapter adapter;//显示设备类型的适配器
	
	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}
	
	/**
	 * 初始化，将上个房间的ID接收过来
	 */
	protected void init(){
		top_right.setBackground(null);
		top_right.setText(R.string.add_explain);
		((TextView)findViewById(R.id.top_center)).setText(R.string.add_device);
		db = DbUtils.create(this);
		// The Room is read under its class name as the extra key, so the caller must use the same
		// key.
		Room room = (Room)getIntent().getSerializableExtra(Room.class.getName());
		if(room != null) r_id = room.getRoom_id();
		// Starting with an empty list means a save before the background query finishes sees size
		// 0 and reports that no relay device exists, instead of failing on null.
		relays = new ArrayList<Device>();
		new Thread(){public void run() {
			try { relays = db.findAll(Selector.from(Device.class).where("relayed","=","yes"));} catch (DbException e) { e.printStackTrace();}
			// findAll can yield null when nothing matches, so it is replaced by an empty list for
			// the same size check.
			if(relays == null) relays = new ArrayList<Device>();
		};}.start();
	}
	
	protected void setData() {
		list = new ArrayList<Device>();
		// Each entry pairs the room id, a localized label and a numeric type code; the grid
		// position indexes straight into this list on click.
		list.add(new Device(r_id, getString(R.string.Incandescent_lamp), 100));
		list.add(new Device(r_id, getString(R.string.color_temperature_lamp),701));
		list.add(new Device(r_id, getString(R.string.Intelligent_light),702));
		list.add(new Device(r_id, getString(R.string.curtain),300));
		list.add(new Device(r_id, getString(R.string.rolling_screen),301));
		list.add(new Device(r_id, getString(R.string.entrance_guard),200));
		list.add(new Device(r_id, getString(R.string.ir_repeater),604));
		list.add(new Device(r_id, getString(R.string.tv),504));
		list.add(new Device(r_id, getString(R.string.dvd),501));
		list.add(new Device(r_id, getString(R.string.air_conditioner),505));
		list.add(new Device(r_id, getString(R.string.projector),503));
		list.add(new Device(r_id, getString(R.string.other_device),999));
		adapter = new DeviceTypeAdapter(list,this);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * 为GridView的Item添加高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView){
		if (listView == null) return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) return;
		// row depends on whether the count is a multiple of 4: with 12 items row is 4 and the loop
		// sums 5 item heights; with 10 items row is 2 and it sums 3.
		int row = 0;
		if (listAdapter.getCount()%4 == 0 ) {
			row = listAdapter.getCount()/4+1;
		}else row = (listAdapter.getCount()/4);
		int totalHeight = 0;	
		for (int i = 0; i < row+1; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			//Calling this method is fine as long as normal condition is honored: that is, no measuring of any View ever happens during a layout request
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight ;
		listView.setLayoutParams(params);
	}
	
	protected void addListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen entry is the list object itself, so the later setDevice_Name changes
				// that grid entry too; setLocation lets the adapter mark the selected cell.
				device = list.get(position);
				adapter.setLocation(position);
			}
		});
		//保存数据，
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order (type chosen, non-empty name, name not already known to
				// MyDbUtils.isExist) and the first failure stops the save with a toast.
				if(device == null) {	showToast(getString(R.string.no_device));return;}
				String name = etName.getText().toString().trim();
				if("".equals(name)) {
					showToast(getString(R.string.enter_name));
					etName.setShakeAnimation();
					return;
				}
				if(MyDbUtils.isExist(name)) {
					showToast(getString(R.string.existsed_name));
					return;
				}
				device.setDevice_Name(name);
				// When the relay box is checked, an empty relay list ends the save here; otherwise
				// the result is sent later from the dialog.
				if(cbRelayed.isChecked()){
					if(relays == null || relays.size()==0){
						showToast(getString(R.string.no_relay_device));
						return; 
					}
					createDialog();
				}else{
					Intent intent = new Intent(AddDeviceActivity.this,ManageDeviceActivity.class);
					intent.putExtra(Device.class.getName(), device);
					// A direct device is returned with Active 14, while the relay path in
					// createDialog uses 33, so the receiver can tell them apart.
					intent.putExtra("Active", 14);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * 如果将添加的设备添加到中转设备下时，所执行的对话框
	 * 	创建对话框
	 * 	下面为对话框中所需要的属性
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped row in the single-choice list, which follows relays order, so it
			// maps straight to the relay's device id.
			relay_id = relays.get(which).getDevice_id();
		}
	};
	private void createDialog(){
		// The list rows show each relay Device through ArrayAdapter's default text for an item; no
		// row is preselected (-1).
		ArrayAdapter<Device> adapter = new ArrayAdapter<Device>(this,android.R.layout.simple_list_item_single_choice,relays);
		new AlertDialog.Builder(this).setTitle(R.string.select_relay_device)
		.setSingleChoiceItems(adapter, -1, listener).setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// relay_id is a field that nothing resets, so it keeps the last pick from an
				// earlier opening of the dialog; if nothing was ever picked it is 0 and the user
				// gets a toast instead.
				if(relay_id != 0){
					device.setRelayed_id(relay_id);
					Intent intent = new Intent(AddDeviceActivity.this,ManageDeviceActivity.class);
					intent.putExtra(Device.class.getName(), device);
					intent.putExtra("Active", 33);
					setResult(RESULT_OK, intent);
					finish();
				}else {
					showToast(R.string.no_device);
				}
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * 点击事件
	 * @param v
	 */
	@OnClick({R.id.top_left,R.id.top_right})
	public void click(View v){
		switch ( v.getId() ) {
		case R.id.top_left: finish();	break;
		case R.id.top_right:	showExplainWindow();		break;
		default: break;
		}
	}
	
	/**
	 * 显示添加设备帮助页面
	 */
	public void showExplainWindow(){
		System.out.println("---showExplainWindow---");
		// The popup and its view are built once and reused; they fill the whole window and are
		// centred on the decor view.
		if(pop == null){
			v = LayoutInflater.from(this).inflate(R.layout.addevice_explain_layout, null);
			pop = new PopupWindow(v);
			pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		}
		pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// Tapping anywhere on the help content closes it; the listener is set again on each call.
		v.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { pop.dismiss();}
		});
	}
	
	protected void clean() { }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clean is an empty hook in this class, called after the base teardown.
		clean();
	}
}
