/*
 * Shows a list of SysContacts and keeps it in step with a data layer that it reaches only through
 * broadcasts. On start it registers SysContactReceiver, then sends a request with active 25 under
 * keyword 5632. Replies arrive as broadcasts that replace or extend the contacts list and post
 * message 99, so the handler redraws on the main thread. Row actions from SupervisorAdapter come
 * back through msg(), and the add and edit screens return through onActivityResult; each path ends
 * in a SendCMD broadcast. The activity, its receiver and its handler share the contacts field,
 * which a list broadcast may replace outright.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.adapter.SupervisorAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.SysContacts;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ManageCommunicationActivity extends BaseActivity implements
		SendMsg {

	/**
	 * Handles two actions. A single-contact update with Active 14 appends a contact. The list
	 * action replaces the whole list. Both redraw through the handler.
	 */
	class SysContactReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.aldatix.updata.contact")) {
				SysContacts r = (SysContacts) intent
						.getSerializableExtra(SysContacts.class.getName());
				int active = intent.getIntExtra("Active", 0);
				switch (active) {
				case 14:
					// contains relies on SysContacts equality, while isHave compares numbers. A
					// contact that passes contains but matches an existing number is not added,
					// yet it still triggers a redraw.
					if (r != null && !contacts.contains(r)) {
						if (!isHave(contacts, r)) {
							contacts.add(r);
						}
						handler.sendEmptyMessage(99);
						LogUtils.i("add ---  " + r.getNumber());
					}
					break;
				default:
					break;
				}

			} else if (intent.getAction().equals(
					"com.aldatix.activity.ManageCommunicationActivity.list")) {
				@SuppressWarnings("unchecked")
				ArrayList<SysContacts> list = (ArrayList<SysContacts>) intent
						.getSerializableExtra("userList");
				if (list != null) {
					// The received list replaces the field, so later removals in msg() and re-adds
					// in onActivityResult act on this new instance; the handler hands it to the
					// adapter through setList.
					contacts = list;
					handler.sendEmptyMessage(99);
				}
			}
		}

	}

	SysContactReceiver contactReceiver;
	@ViewInject(R.id.top_right)
	private TextView addComtacts;
	@ViewInject(R.id.lv_user)
	private ListView lv;

	@ViewInject(R.id.top_left)
	private TextView back;
	private SupervisorAdapter adapter;
	/**
	 * Null until setData runs, which onCreate calls after init.
	 */
	private List<SysContacts> contacts = null;

	private SendMsg send;
	/**
	 * Last contact passed to msg(); onActivityResult adds it back when the edit screen for request
	 * 16 is cancelled.
	 */
	private SysContacts contact;

	private Context context;

	@ViewInject(R.id.top_center)
	private TextView topInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_user);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		// Kept as fields so the anonymous handler can pass them to the SupervisorAdapter
		// constructor.
		send = this;
		context = this;
		// Registered before the request is broadcast, so the reply has a receiver waiting.
		register();

		// send findall contacts
		SysContacts sc = new SysContacts("13800138000");
		sc.setData("find syscontacts");
		SendCMD(sc, 25);

	}

	@Override
	protected void setData() {

		topInfo.setText(R.string.communication_manage);
		contacts = new ArrayList<SysContacts>();

	}

	@Override
	protected void addListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		addComtacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ManageCommunicationActivity.this,
						EditCommunication.class);
				startActivityForResult(i, 14);

			}
		});

	}

	/**
	 * Wraps a contact in a CMDCode with keyword 5632 and the given active code, and broadcasts it
	 * under the DataBroadcastReceiver action, limited to this app's package. No reply is awaited
	 * here.
	 */
	void SendCMD(SysContacts contact, int active) {
		CMDCode cmd = new CMDCode();
		cmd.setActive(active);

		cmd.setKeyword(5632);
		cmd.setMsgData(contact);

		Intent intent = new Intent("DataBroadcastReceiver");
		intent.setPackage(getPackageName());
		intent.putExtra("object", cmd);
		sendBroadcast(intent);
	}

	@Override
	protected void clean() {
		unregisterReceiver(contactReceiver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	@Override
	public void msg(Object obj, int active) {

		contact = (SysContacts) obj;

		switch (active) {
		// The removal is applied locally and redrawn at once, before any reply, and the same
		// active 15 is forwarded.
		case 15:

			contacts.remove(contact);
			SendCMD(contact, 15);
			adapter.notifyDataSetChanged();

			break;

		// The contact leaves the list while its edit screen is open. onActivityResult either sends
		// the edited copy with active 16 or, on cancel, puts the stored contact back.
		case 16:
			contacts.remove(contact);
			adapter.notifyDataSetChanged();
			Intent i = new Intent(this, EditCommunication.class);
			i.putExtra(SysContacts.class.getName(), contact);
			contacts.remove(contact);
			startActivityForResult(i, 16);
			break;

		default:
			break;
		}

	}

	private void register() {

		contactReceiver = new SysContactReceiver();
		IntentFilter filter = new IntentFilter(
				"com.aldatix.activity.ManageCommunicationActivity.list");

		filter.addAction("com.aldatix.updata.contact");

		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(contactReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(contactReceiver, filter);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new contact from the edit screen is only sent here; it enters the list when the update
		// broadcast with Active 14 comes back.
		if (requestCode == 14) {
			switch (resultCode) {
			case RESULT_OK:
				SysContacts r = (SysContacts) data
						.getSerializableExtra(SysContacts.class.getName());
				SendCMD(r, 14);

				break;

			default:
				break;
			}
		} else if (requestCode == 16) {
			switch (resultCode) {
			case RESULT_OK:
				SysContacts r = (SysContacts) data
						.getSerializableExtra(SysContacts.class.getName());
				SendCMD(r, 16);
				break;
			case RESULT_CANCELED:
				contacts.add(contact);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The first redraw builds the adapter; later ones swap the list into the existing adapter.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case 99:
				if (adapter == null) {
					adapter = new SupervisorAdapter(contacts, context, send);
					lv.setAdapter(adapter);
				} else {
					adapter.setList(contacts);
					adapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}

		};
	};

	/**
	 * Matches by number alone, so an entry with number 555 makes any contact with number 555 count
	 * as present, whatever its other fields. Returns false for a null or empty list.
	 */
	public boolean isHave(List list, SysContacts r) {
		boolean bool = false;
		if (list == null || list.size() == 0) {
			return false;
		}

		for (int i = 0; i < list.size(); i++) {
			SysContacts mSysContacts = (SysContacts) list.get(i);
			if (mSysContacts.getNumber().equals(r.getNumber())) {
				bool = true;
				break;
			}
		}
		return bool;
	}
}
