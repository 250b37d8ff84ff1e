/*
 * Shows the device's user list and lets the user inspect, delete or edit entries, talking to the
 * rest of the app only through broadcasts. On creation it registers a receiver and then broadcasts
 * a list request (active 25) wrapped in a CMDCode. The reply arrives as "UserListReceiver",
 * replaces the adapter's list and closes the progress dialog through the handler. Delete and edit
 * requests come back from SupervisorAdapter through the SendMsg callback msg(). Edits and
 * additions go through AddUserActivity and are broadcast from onActivityResult. The users list is
 * shared by the adapter, msg() and onActivityResult, so whenever it is replaced the adapter must
 * be given the new list.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.ReplaceAppliction;
import com.smart.adapter.SupervisorAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.User;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户管理Activity
 */
@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class ManageUserActivity extends BaseActivity implements SendMsg {
	private Context context;

	@ViewInject(R.id.top_left)
	private TextView back;
	@ViewInject(R.id.top_right)
	private TextView addUser;
	@ViewInject(R.id.top_center)
	private TextView topInfo;
	@ViewInject(R.id.lv_user)
	private ListView lv;
	@ViewInject(R.id.layout_info)
	LinearLayout infoLayout;
	@ViewInject(R.id.ll_secpass)
	LinearLayout ll_secpass;

	@ViewInject(R.id.tv_info_1_1)
	private TextView infoName;
	@ViewInject(R.id.tv_info_2_1)
	private TextView infoPwd;
	@ViewInject(R.id.tv_info_3_1)
	private TextView infoPwd2;
	@ViewInject(R.id.tv_info_4_1)
	private TextView infoAdmin;
	@ViewInject(R.id.iv_info_close)
	private ImageView infoClose;

	private SupervisorAdapter adapter;
	private ArrayList<User> users;
	private regUserReceiver regReceiver;

	private ProgressDialog mDialog;
	// The last user passed to msg(); the edit result for request 16 removes this same object from
	// users, so it must stay set between msg() and that result.
	private User user;

	// Message 100 closes the searching dialog once a list has been applied; message 101 carries an
	// Integer angle in obj and rotates the add button.
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 101:
				// 设置旋转角度
				int angle = (Integer) msg.obj;
				addUser.setRotation(angle);
				break;

			}
		};
	};
	// Consumes every touch, so taps on the open detail panel do not fall through to the list
	// beneath it.
	View.OnTouchListener listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_user);
		// Injection must run before init(), which already uses addUser and the other @ViewInject
		// fields.
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	// Listens for two actions: a register, add or edit result ("RegUserReceiver") and a new user
	// list ("UserListReceiver"); clean() unregisters it when onDestroy runs.
	private void register() {
		regReceiver = new regUserReceiver();
		IntentFilter filter = new IntentFilter("RegUserReceiver");
		filter.addAction("UserListReceiver");
		registerReceiver(regReceiver, filter);

	}

	@Override
	protected void init() {
		addUser.setVisibility(View.GONE);
		context = this;
		users = new ArrayList<User>();
		// The receiver is registered before the request is sent, so the list reply cannot arrive
		// unheard.
		register();
		// With a logged-in user, the request carries that user and a progress dialog stays up
		// until message 100; otherwise a User built from 0 and "0" values is sent and no dialog is
		// shown.
		if (ReplaceAppliction.user != null) {
			SendCMD(25, ReplaceAppliction.user);
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getString(R.string.user_searching));
			mDialog.show();
		} else {
			SendCMD(25, new User(0, "0", "0", "0", "0"));
		}

	}

	@Override
	protected void setData() {
		// 设置头部title
		topInfo.setText(R.string.user_manage);

		// The adapter gets this activity as its SendMsg, so row actions call back into msg().
		adapter = new SupervisorAdapter(users, context, this);
		lv.setAdapter(adapter);
	}

	@Override
	protected void addListener() {
		infoLayout.setOnTouchListener(listener);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		infoClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoLayout.setVisibility(View.GONE);
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				infoLayout.setVisibility(View.VISIBLE);
				// The admin field shows yes only for type 1, and the secondary password row is
				// shown only for users whose type is not 1.
				User u = (User) adapter.getItem(position);
				infoAdmin.setText(""
						+ (u.getUser_type() == 1 ? getString(R.string.yes)
								: getString(R.string.no)));
				infoName.setText(u.getUser_name());
				infoPwd.setText(u.getUser_pwd());

				if (u.getUser_type() != 1) {
					infoPwd2.setText(u.getUser_sec_pwd());
					ll_secpass.setVisibility(View.VISIBLE);
				} else {
					ll_secpass.setVisibility(View.GONE);
				}
			}
		});
		addUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ManageUserActivity.this,
						AddUserActivity.class);
				// Request code 14 selects the add branch in onActivityResult.
				startActivityForResult(i, 14);
			}
		});

	}

	@Override
	protected void clean() {
		unregisterReceiver(regReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	// Wraps obj in a CMDCode with the given active code, keyword 512 and direction 0, and
	// broadcasts it within this app's package under the extra "object". Results come back later
	// through regUserReceiver, not as a return value.
	public void SendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		cmd.setActive(active);
		cmd.setKeyword(512);
		cmd.setMsgData(obj);
		cmd.setDirection(0);

		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	class regUserReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A Result of 0, which is also the default when the extra is absent, shows failure and
			// any other value shows success; only a Result of 1 requests the list again.
			if (intent.getAction().equals("RegUserReceiver")) {
				int isReg = intent.getIntExtra("Result", 0);
				showToast(isReg == 0 ? R.string.failure : R.string.success);
				if (isReg == 1) {
					SendCMD(25, ReplaceAppliction.user);
				}
			} else if (intent.getAction().equals("UserListReceiver")) {
				@SuppressWarnings("unchecked")
				ArrayList<User> list = (ArrayList<User>) intent
						.getSerializableExtra("userList");
				// A null list is ignored and leaves the dialog open; otherwise the received list
				// replaces users outright whether or not the adapter already held entries, with
				// nothing merged.
				if (list != null) {

					// 用接收到的用户替换用户列表
					List list_old = adapter.getList();
					if (list_old != null && list_old.size() != 0) {
						users = list;
					} else {
						users = list;
					}

					// 刷新用户列表
					adapter.setList(users);
					adapter.notifyDataSetChanged();
					// Sent after the adapter is refreshed, so the dialog closes only once the new
					// rows are in place.
					handler.sendEmptyMessage(100);
				}

			}

		}
	}

	@Override
	public void msg(Object data, int active) {
		infoLayout.setVisibility(View.GONE);
		user = (User) data;
		switch (active) {
		case 15:
			if (users.contains(user)) {
				if (user.getUser_type() == 1) {
					showToast(R.string.not_delete);
				} else {
					users.remove(user);
					adapter.notifyDataSetChanged();
					SendCMD(active, user);
				}
			}
			break;
		case 16:
			Intent intent = new Intent(this, AddUserActivity.class);
			intent.putExtra(User.class.getName(), user);
			intent.putExtra("Active", 16);
			startActivityForResult(intent, 16);

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 14) {
			switch (resultCode) {
			case RESULT_OK:
				User u = (User) data.getSerializableExtra(User.class.getName());
				SendCMD(14, u);
				break;
			case RESULT_CANCELED:
				break;

			}
		} else if (requestCode == 16) {
			switch (resultCode) {
			case RESULT_OK:
				// Removes the user saved by msg() before broadcasting the edited copy; the adapter
				// is not notified here, so the rows change once a new list arrives.
				users.remove(user);
				User u = (User) data.getSerializableExtra(User.class.getName());
				SendCMD(16, u);
				break;
			case RESULT_CANCELED:
				break;

			}
		}

	}

	/**
	 * 合并列表
	 */
	public List mergeList(List list, ArrayList<User> newList) {

		// Appends each user from newList whose id is not already in list, changing and returning
		// the same list; for example, list ids [1,2] and newList ids [2,3] give [1,2,3].
		for (User u : newList) {
			if (!isHave(list, u)) {
				list.add(u);
			}
		}
		return list;
	}

	/**
	 * 判断列表里是否有该用户
	 */
	public boolean isHave(List list, User user) {

		// Matches on getUser_id() alone and ignores other fields; a null or empty list gives
		// false, and every element is cast to User.
		boolean flag = false;
		if (list == null || list.size() == 0) {
			flag = false;
		} else {
			for (int i = 0; i < list.size(); i++) {
				User mUser = (User) list.get(i);
				if (mUser.getUser_id() == user.getUser_id()) {
					flag = true;
					break;
				}
			}
		}
		return flag;

	}

}
