/*
 * Shows a list of Defend entries and changes it by broadcasting CMDCode requests with keyword
 * 5376; a change reaches the list only when DefendReceiver hears a successful result. init
 * registers the receiver, builds the adapter on an empty list and asks for data with active 25,
 * then setData attaches the adapter to the list view. Row actions arrive through msg(), and the
 * add and edit screens return through onActivityResult, which forwards their Defend and active
 * code through sendCMD. The list, the adapter and the last selected defend are shared by these
 * callbacks and the receiver.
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
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.adapter.SupervisorAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Defend;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ManageDefendActivity extends BaseActivity implements SendMsg {
	@ViewInject(R.id.top_left)
	private TextView back;
	@ViewInject(R.id.top_right)
	TextView addDefend;
	@ViewInject(R.id.listView)
	private ListView lv;
	@ViewInject(R.id.top_center)
	private TextView topInfo;
	private SupervisorAdapter adapter;
	/**
	 * Entry last chosen in msg(); it goes back into the list if its edit screen is cancelled.
	 */
	Defend defend;
	private List<Defend> list;
	private DefendReceiver defendReceiver;
	DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_scene);

		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		db = DbUtils.create(this);
		register();
		topInfo.setText(R.string.defand_manage);
		if (list == null) {
			list = new ArrayList<Defend>();
		}
		// Built here because setData only attaches it to the list view.
		adapter = new SupervisorAdapter(list, this, this);
		sendCMD(25, new Defend());
		showToast(R.string.searching_data);

	}

	@Override
	protected void setData() {
		lv.setAdapter(adapter);
	}

	@Override
	protected void addListener() {

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		addDefend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManageDefendActivity.this,
						AddDefendActivity.class);
				startActivityForResult(intent, 14);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	@Override
	protected void clean() {
		unregisterReceiver(defendReceiver);
	}

	private void sendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(5376);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}


	@Override
	public void msg(Object obj, int active) {
		defend = (Defend) obj;
		switch (active) {
		// Delete is only forwarded; the entry leaves the list when DefendReceiver gets Active 15
		// with Result 1.
		case 15:
			sendCMD(active, defend);
			break;
		// The entry is hidden while it is being edited; onActivityResult restores it on cancel or
		// sends the edited copy with active 16.
		case 16:
			Intent i = new Intent(this, EditDefendActivity_1.class);
			i.putExtra(Defend.class.getName(), defend);
			list.remove(defend);
			adapter.notifyDataSetChanged();
			startActivityForResult(i, 16);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16) {
			switch (resultCode) {
			case RESULT_OK:
				Defend edited = (Defend) data.getSerializableExtra(Defend.class
						.getName());
				sendCMD(16, edited);
				showToast(R.string.modifying_device);
				break;
			case RESULT_CANCELED:
				list.add(defend);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} else if (requestCode == 14) {

			switch (resultCode) {
			// The add screen answers with result codes 99 and 100 rather than RESULT_OK. Both
			// forward the returned Defend with its Active extra, which defaults to 14, and 100
			// also shows a prompt toast.
			case 99:
				Defend df2 = (Defend) data.getSerializableExtra(Defend.class
						.getName());
				int active2 = data.getIntExtra("Active", 14);
				sendCMD(active2, df2);
				break;
			case 100:
				Defend df = (Defend) data.getSerializableExtra(Defend.class
						.getName());
				int active = data.getIntExtra("Active", 14);
				sendCMD(active, df);
				showToast(R.string.touch_5_second);
				break;
			default:
				break;
			}

		}
	}

	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			// Only message 0xffff triggers a redraw; other messages are ignored.
			case 0xffff:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	private void register() {

		defendReceiver = new DefendReceiver();
		IntentFilter filter = new IntentFilter("DefendListReceiver");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(defendReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(defendReceiver, filter);
		}
	}

	class DefendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Defend defend = (Defend) intent.getSerializableExtra(Defend.class
					.getName());
			int active = intent.getIntExtra("Active", 0);
			int result = intent.getIntExtra("Result", 0);
			// Any broadcast with Result 1 shows the success toast, whatever its Active code; other
			// results show nothing.
			if (result == 1) {
				showToast(R.string.successful_operation);
			}
			// Adds the entry only if no entry has the same name, and redraws either way.
			if (active == 14 && result == 1) {
				boolean flag = isHave(list, defend);
				if (!flag) {
					list.add(defend);
				}
				adapter.notifyDataSetChanged();
			} else if (active == 15 && result == 1) {
				// remove relies on Defend equality, unlike isHave, which compares names.
				list.remove(defend);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Lookup by name only: two entries both named Door count as the same even if their other
	 * fields differ. Returns false for a null or empty list.
	 */
	public boolean isHave(List list, Defend defend) {
		boolean bool = false;
		if (list == null || list.size() == 0) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			Defend mDefend = (Defend) list.get(i);
			if (mDefend.getName().equals(defend.getName())) {
				bool = true;
				break;
			}
		}
		return bool;
	}
}
