/*
 * Lists scene boards that arrive through broadcasts and sends each one to a screen for editing.
 * Requests leave through sendCMD as a CMDCode broadcast with keyword 0x1900 and an action code: 25
 * fetches the list and 15 deletes a board. Replies come back to SceneBoardReceiver on the
 * "SceneBoardListReceiver" action, which parses the MsgData array through getSenceBroadSet and
 * passes it to flashData. When a screen started with request code 10 returns RESULT_OK, the list
 * is fetched again, and the same happens after a successful delete.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.adapter.SenceBoardAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.SenceBoard;
import com.smart.entity.SenceBroadSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SenceBoardActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.listView)
	private ListView listView;
	/**
	 * Created on the first list reply and reused after that, so flashData can swap the data
	 * without attaching a new adapter.
	 */
	private SenceBoardAdapter mSenceBoardAdapter;
	private SceneBoardReceiver sceneboardReceiver;
	/**
	 * Built on the first top-right tap and kept for later taps; the five row layouts below are
	 * looked up once from its content view.
	 */
	private PopupWindow pop;
	private LinearLayout four;
	private LinearLayout two;
	private LinearLayout sw;
	private LinearLayout sd;
	private LinearLayout fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_scene);
		// init must run before setData so that the receiver is already registered when the reply
		// to the fetch request arrives.
		init();// 初始化界面
		setData();// 初始化数据
		addListener();// 添加消息监听
	}

	@Override
	protected void init() {
		// 讲布局对象与实体类属性关联
		ViewUtils.inject(this);
		// 注册广播接受器
		register();
		top_center.setText(getString(R.string.proofread_remote));

	}

	@Override
	protected void setData() {
		// 发送获取场景板request
		sendCMD(25, "0");
	}

	public void deletCommand(SenceBoard sb) {
		// Action 15 sends the board object as the payload; when the receiver sees a Result of 1 it
		// fetches the list again, so the removal shows.
		sendCMD(15, sb);
	}

	// 打开场景板编辑页面
	public void modifyScene(SenceBoard sb) {
		// A type of "device" opens the remote screen; any other board picks a screen by the length
		// of fun, e.g. 4 entries opens FourActivity, 3 opens SwActivity, and a length other than
		// 2, 3 or 4 falls back to AddSenceBoard.
		if (sb.getType().equals("device")) {
			// Request code 10 is the code onActivityResult checks before it reloads the list.
			Intent intent = new Intent(this, Remote_SenceActivity.class);
			intent.putExtra("SenceBoard", sb);
			startActivityForResult(intent, 10);
		} else {
			Class clazz;
			if (sb.getFun().length == 2) {
				clazz = TwoActivity.class;
			} else if (sb.getFun().length == 4) {
				clazz = FourActivity.class;
			} else if (sb.getFun().length == 3) {
				clazz = SwActivity.class;
			} else {
				clazz = AddSenceBoard.class;
			}
			Intent intent = new Intent(this, clazz);
			intent.putExtra("SenceBoard", sb);
			startActivityForResult(intent, 10);
		}
	}

	/**
	 * 添加操作列表弹出框
	 * 
	 * @param view
	 */
	@SuppressLint("InflateParams")
	protected void createPopUpWindow(View view) {
		// The window and its views are built only once; later calls reuse them and only show the
		// popup again.
		if (pop == null) {

			pop = new PopupWindow();
			pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background combined with focusable and outside-touchable lets a tap outside the
			// popup or the back key dismiss it.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			View v = LayoutInflater.from(this).inflate(
					R.layout.pop_layout, null);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView tv_four = (TextView) v.findViewById(R.id.tv_dlna);
			TextView tv_two = (TextView) v.findViewById(R.id.tv_search);
			TextView tv_sw = (TextView) v.findViewById(R.id.tv_de);
			TextView tv_frist = (TextView) v.findViewById(R.id.tv_frist);
			TextView tv_second = (TextView) v.findViewById(R.id.tv_second);
			tv_four.setText(R.string.senceboard_four);
			tv_two.setText(R.string.senceboard_two);
			tv_frist.setText(R.string.senceboard);
			tv_second.setText(R.string.remote);
			tv_sw.setText(R.string.spreading_the_switch);
			pop.setContentView(v);
			four = (LinearLayout) v.findViewById(R.id.ll_dlna);
			// The four, two and sw rows are made visible here, while sd and fm keep the visibility
			// set in the layout.
			four.setVisibility(View.VISIBLE);
			two = (LinearLayout) v.findViewById(R.id.ll_search);
			two.setVisibility(View.VISIBLE);
			sw = (LinearLayout) v.findViewById(R.id.ll_de);
			sw.setVisibility(View.VISIBLE);
			sd = (LinearLayout) v.findViewById(R.id.ll_sd);
			fm = (LinearLayout) v.findViewById(R.id.ll_fm);

		}
		// 添加场景板
		sd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化一个意图
				Intent intent = new Intent(SenceBoardActivity.this,
						AddSenceBoard.class);
				// 启动页面
				startActivityForResult(intent, 10);
				pop.dismiss();

			}
		});
		// 遥控校对
		fm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化一个意图
				Intent intent = new Intent(SenceBoardActivity.this,
						Remote_SenceActivity.class);
				// 启动页面
				startActivityForResult(intent, 10);
				pop.dismiss();

			}
		});
		// 扩散开关遥控
		sw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化一个意图
				Intent intent = new Intent(SenceBoardActivity.this,
						SwActivity.class);
				// 启动页面
				startActivityForResult(intent, 10);
				pop.dismiss();

			}
		});
		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化一个意图
				Intent intent = new Intent(SenceBoardActivity.this,
						TwoActivity.class);
				// 启动页面
				startActivityForResult(intent, 10);
				pop.dismiss();

			}
		});
		four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例化一个意图
				Intent intent = new Intent(SenceBoardActivity.this,
						FourActivity.class);
				// 启动页面
				startActivityForResult(intent, 10);
				pop.dismiss();

			}
		});
		// Anchors the popup below the tapped top-right view.
		pop.showAsDropDown(view);
	}

	@Override
	protected void addListener() {
		top_right.setOnClickListener(this);
		top_left.setOnClickListener(this);
		// 场景板列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	private void register() {
		sceneboardReceiver = new SceneBoardReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("SceneBoardListReceiver");
		// From API 33 on, the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it; older releases use the two-argument form, which has no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sceneboardReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sceneboardReceiver, myIntentFilter);
		}
	}

	// 发送命令
	private void sendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		// Every request from this screen uses keyword 0x1900; the active code selects the
		// operation, and the receiver matches replies by their Active value.
		cmd.setKeyword(0x1900);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		// The command goes out as a broadcast on the "DataBroadcastReceiver" action, with the
		// CMDCode under the "object" extra.
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	/* 将收到的JSONArray解析成SenceBoard列表 */
	public SenceBroadSet getSenceBroadSet(JSONArray jsonArray) {
		Gson gson = new Gson();
		// The array has one slot per JSON element; an element that is not a JSON object leaves its
		// slot null and the parse goes on.
		SenceBoard[] mSenceBoards = new SenceBoard[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			SenceBoard mSenceBoard = null;
			try {
				mSenceBoard = gson.fromJson(jsonArray.getJSONObject(i)
						.toString(), SenceBoard.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mSenceBoards[i] = mSenceBoard;
		}
		SenceBroadSet mSenceBroadSet = new SenceBroadSet();
		mSenceBroadSet.setmSenceBoard(mSenceBoards);
		return mSenceBroadSet;
	}

	// 刷新场景板列表
	public void flashData(SenceBroadSet mSenceBroadSet) {
		// The first reply creates the adapter and attaches it; later replies only replace its data
		// and notify the list.
		if (mSenceBoardAdapter == null) {
			mSenceBoardAdapter = new SenceBoardAdapter(
					mSenceBroadSet.getmSenceBoard(), this);
			listView.setAdapter(mSenceBoardAdapter);
		} else {
			mSenceBoardAdapter.setSbs(mSenceBroadSet.getmSenceBoard());
			mSenceBoardAdapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver before the base teardown runs.
		clean();
		super.onDestroy();
	}

	@Override
	protected void clean() {
		// 执行销毁
		if (sceneboardReceiver != null) {
			unregisterReceiver(sceneboardReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reload happens only for code 10 with RESULT_OK; a cancelled screen leaves the list as
		// it is.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			setData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			createPopUpWindow(v);
			break;
		default:
			break;
		}
	}
	
	class SceneBoardReceiver extends BroadcastReceiver {

		// 接受广播，监听状态码
		@Override
		public void onReceive(Context context, Intent intent) {
			String jsonStr = intent.getStringExtra("json");
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// If Result or Active is missing, its value stays 0, which matches neither action
			// code, so the reply is ignored.
			int result = 0;
			int active = 0;
			SenceBroadSet mSenceBroadSet = null;
			try {
				result = json.getInt("Result");
				active = json.getInt("Active");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Result 1 means success, and only a successful reply with its MsgData array replaces the
			// list.
			if (active == 25) {// 获取场景板状态码
				if (result == 1) {
					try {
						mSenceBroadSet = getSenceBroadSet(json
								.getJSONArray("MsgData"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mSenceBroadSet != null) {
						flashData(mSenceBroadSet);
					}
				}
			} else if (active == 15) {// 删除场景板状态码
				// A failed delete only shows a toast; a successful one fetches the whole list
				// again through setData instead of removing the row locally.
				if (result != 1) {
					showToast(R.string.operation_failed);
				} else {
					setData();

				}
			}
		}
	}

}
