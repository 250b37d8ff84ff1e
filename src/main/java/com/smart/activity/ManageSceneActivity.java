/*
 * Keeps an in-memory list of scenes filled only by broadcast replies, and sends query, add, delete
 * and edit requests as CMDCode broadcasts with keyword 2048 to the "DataBroadcastReceiver" action
 * in this package. init builds the list and the adapter, registers SceneReceiver for
 * "SceneListReceiver" and at once sends active 25 with an empty Scene; setData then attaches the
 * adapter. Row actions reach msg() through SendMsg, and edits go to EditSceneActivity_1 and come
 * back through onActivityResult. The field scene remembers the row being edited so a cancel can
 * restore it.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.smart.entity.Scene;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景管理页面
 */
public class ManageSceneActivity extends BaseActivity implements SendMsg {

	// list
	@ViewInject(R.id.listView)
	private ListView lv;

	// title
	@ViewInject(R.id.top_left)
	private TextView back;
	@ViewInject(R.id.top_right)
	TextView addScene;
	@ViewInject(R.id.top_center)
	private TextView topInfo;

	DbUtils db;
	private List<Scene> list;
	private SupervisorAdapter adapter;
	/**
	 * Scene last passed to msg(); re-added to list when an edit is cancelled.
	 */
	Scene scene;

	private SceneReceiver sceneReceiver;

	/**
	 * Refreshes the adapter on the main thread when message 65535 arrives.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 65535: // 刷新列表
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}// switch
		};
	};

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
		topInfo.setText(R.string.sence_manage);
		// The list is created before the adapter, so both share the one instance that the receiver
		// later changes.
		if (list == null)
			list = new ArrayList<Scene>();
		adapter = new SupervisorAdapter(list, this, this);
		register();
		// Sent only after register(), so the receiver is already listening when the reply comes
		// back; the searching toast covers the wait.
		sendCMD(25, new Scene());
		showToast(R.string.searching_data);
	}

	@Override
	protected void setData() {
		lv.setAdapter(adapter);
	}

	@Override
	protected void addListener() {

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		addScene.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ManageSceneActivity.this, EditSceneActivity_1.class);
				ManageSceneActivity.this.startActivityForResult(intent, 14);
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
		unregisterReceiver(sceneReceiver);
	}

	/**
	 * Same envelope as the camera screen but with keyword 2048; setPackage keeps the broadcast
	 * inside this app.
	 */
	private void sendCMD(int active, Object obj) {
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(2048);
		cmd.setActive(active);
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	@Override
	public void msg(Object d, int active) {
		scene = (Scene) d;
		switch (active) {
		case 15:
			sendCMD(active, scene);
			showToast(R.string.sence_delecting);
			break;
		case 16:
			// Removed before the edit page opens; a cancel puts it back, otherwise it stays out of
			// the list.
			list.remove(scene);
			Intent i = new Intent(this, EditSceneActivity_1.class);
			i.putExtra(Scene.class.getName(), scene);
			startActivityForResult(i, 16);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 14) {
			switch (resultCode) {
			// Only RESULT_OK is handled for adds, so a cancelled add changes nothing.
			case RESULT_OK:
				Scene scene = (Scene) data.getSerializableExtra(Scene.class.getName());
				sendCMD(14, scene);
				showToast(R.string.sence_adding);
				break;

			}
		} else if (requestCode == 16) {
			switch (resultCode) {
			case RESULT_OK:
				Scene scene = (Scene) data.getSerializableExtra(Scene.class.getName());
				sendCMD(16, scene);
				showToast(R.string.sence_modifying);
				break;
			case RESULT_CANCELED:
				list.add(this.scene);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private void register() {
		sceneReceiver = new SceneReceiver();
		IntentFilter filter = new IntentFilter("SceneListReceiver");
		registerReceiver(sceneReceiver, filter);
	}

	/**
	 * 判断是否已存在相同的数据
	 * 
	 * @param list
	 * @param scene
	 * @return
	 */
	public boolean isHave(List list, Scene scene) {
		// Matches on getSecne_id, so the same scene arriving twice is listed once; a null or empty
		// list returns false.
		boolean flag = false;
		if (list == null || list.size() == 0) {
			return flag;
		} else {
			for (int i = 0; i < list.size(); i++) {
				Scene mScene = (Scene) list.get(i);
				if (mScene.getSecne_id() == scene.getSecne_id()) {
					flag = true;
					break;
				}// if
			}// for
		} // else
		return flag;
	}

	class SceneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again, although the filter only admits "SceneListReceiver".
			if (intent.getAction().equals("SceneListReceiver")) {

				Scene scene = (Scene) intent.getSerializableExtra(Scene.class.getName());
				int active = intent.getIntExtra("Active", 0);
				int result = intent.getIntExtra("Result", 0);

				// A failure only shows a toast; unlike the camera screen, the remembered scene is
				// not restored here.
				if (result == 1) {
					showToast(R.string.successful_operation);
				} else {
					showToast(R.string.operation_failed);
				}

				if (active == 14 && result == 1) {
					if (!isHave(list, scene)) {
						list.add(scene);
						adapter.notifyDataSetChanged();
					}
				} else if (active == 15 && result == 1) {
					// Delete relies on Scene.equals through contains, while adds match by id.
					if (list.contains(scene)) {
						list.remove(scene);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
