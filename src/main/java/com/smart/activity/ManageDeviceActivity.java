/*
 * Lists the devices of one Room and adds or removes them by broadcasting CMDCode requests with
 * keyword 8448. The Room must arrive as an intent extra; init reads its id and name. setData then
 * loads that room's devices from MyDbUtils on a background thread and posts message 99, so the
 * handler attaches the adapter on the main thread. Replies come to AddDevicesBroadcastReceiver,
 * which closes the progress dialog and updates the list only on Result 1. Row actions from
 * ManageDeviceAdapter reach msg() and are forwarded unchanged.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.adapter.ManageDeviceAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.entity.Room;
import com.smart.interfaces.SendMsg;
import com.smart.model.MyDbUtils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ManageDeviceActivity extends BaseActivity implements SendMsg {

	class AddDevicesBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("Result", 0);
			int active = intent.getIntExtra("Active", 0);
			Device d = (Device) intent.getSerializableExtra(Device.class
					.getName());
			// Dismissed for every reply, success or failure; onActivityResult shows it before each
			// add request.
			pd.dismiss();
			if (result == 1) {
				showToast(R.string.successful_operation);
			} else {
				showToast(R.string.operation_failed);
			}
			// isHave detects duplicates by device id.
			if (active == 14 && result == 1) {
				if (!isHave(list, d)) {
					list.add(d);
				}
				adapter.notifyDataSetChanged();

			} else if (active == 15 && result == 1) {
				// Removes the first entry with the same device id and then stops, so the loop
				// never continues after the list has changed.
				for (int i = 0; i < list.size(); i++) {
					Device de = list.get(i);
					if (de.getDevice_id() == d.getDevice_id()) {
						list.remove(de);
						break;
					}
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	AddDevicesBroadcastReceiver receiver;
	@ViewInject(R.id.listView)
	private ListView lv;
	@ViewInject(R.id.top_right)
	private TextView addDevice;
	@ViewInject(R.id.top_left)
	private TextView back;
	/**
	 * Assigned on the worker thread in setData; read by the handler and the receiver on the main
	 * thread.
	 */
	private List<Device> list;
	private ManageDeviceAdapter adapter;
	private Room room;
	private int room_id;
	private SendMsg send;
	private Context context;
	@ViewInject(R.id.top_center)
	private TextView topInfo;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_device);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	@Override
	protected void init() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.device_adding));
		room = (Room) getIntent().getSerializableExtra(Room.class.getName());
		// Requires the Room extra, since room is dereferenced here.
		room_id = room.getRoom_id();
		send = this;
		context = this;
		topInfo.setText(room.getRoom_name());

	}

	@Override
	protected void setData() {
		new Thread() {
			public void run() {
				super.run();
				// The database read runs off the main thread; message 99 hands the result to the
				// handler on the UI thread.
				list = MyDbUtils.findAllByR_id(room_id);
				handler.sendEmptyMessage(99);
			}
		}.start();
		register();

	}

	@Override
	protected void addListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManageDeviceActivity.this,
						AddDeviceActivity.class);
				intent.putExtra(Room.class.getName(), room);
				startActivityForResult(intent, 200);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == RESULT_OK) {
			Device d = (Device) data.getSerializableExtra(Device.class
					.getName());
			int active = data.getIntExtra("Active", 0);
			// Active 0 is the default when the extra is absent, and in that case nothing is sent.
			// The dialog opens only when a request goes out.
			if (active != 0 && d != null) {
				sendCMD(active, d);
				pd.show();
			}
		}
	}

	private void sendCMD(int active, Object obj) {
		
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(8448);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	@Override
	protected void clean() {
		unregisterReceiver(receiver);
	}

	/**
	 * Passes the adapter's object and code straight to sendCMD without touching the list; the
	 * receiver applies the change once a result arrives.
	 */
	@Override
	public void msg(Object d, int active) {
		sendCMD(active, d);
	}

	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// The first message creates the adapter and later ones swap the list in; the adapter
			// is reattached to the view each time.
			case 99:
				if (adapter == null) {
					adapter = new ManageDeviceAdapter(list, context, send);
				} else {
					adapter.setList(list);
				}
				lv.setAdapter(adapter);
				break;
			}
		};
	};

	private void register() {

		receiver = new AddDevicesBroadcastReceiver();
		IntentFilter filter = new IntentFilter("RegisterDeviceReceiver");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Looks for an entry with the same device id; returns false for a null or empty list.
	 */
	public boolean isHave(List list, Device d) {
		boolean bool = false;
		if (list == null || list.size() == 0) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			Device mDevice = (Device) list.get(i);
			if (d.getDevice_id() == mDevice.getDevice_id()) {
				bool = true;
				break;
			}
		}
		return bool;
	}
}
