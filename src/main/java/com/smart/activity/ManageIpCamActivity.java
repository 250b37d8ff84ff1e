/*
 * Lists IP cameras stored in the local xUtils database and sends add, delete and edit requests as
 * CMDCode broadcasts with keyword 4864 to the "DataBroadcastReceiver" action inside this package.
 * onCreate runs init (database, receiver registration, label text), then setData (adapter plus a
 * background load that hands off to the handler with message 100), then addListener. Replies
 * arrive on the "ipcameraReceiver" action, and IpCamReceiver updates the shared cams list and
 * refreshes the adapter. The field cam holds the camera last acted on from a row, so it can be put
 * back when an edit is cancelled or an operation fails.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.adapter.SupervisorAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.IPCamera;
import com.smart.interfaces.SendMsg;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class ManageIpCamActivity extends BaseActivity  implements SendMsg  {

	//listview
	@ViewInject(R.id.lv_user) private ListView lv;
	@ViewInject(R.id.tv_info_3_1) private TextView infoDid;
	@ViewInject(R.id.tv_info_4_1) private TextView infoName;
	@ViewInject(R.id.tv_info_1_1) private TextView infoUser;
	@ViewInject(R.id.tv_info_2_1) private TextView infoPwd;
	// Detail panel for the tapped camera; every touch on it is consumed by listener, so the list
	// underneath stays still while it is shown.
	@ViewInject(R.id.layout_info) LinearLayout infoLayout;
	@ViewInject(R.id.iv_info_close) private ImageView  infoClose;
	
	//title
	@ViewInject(R.id.top_left) private TextView back;
	@ViewInject(R.id.top_right) private TextView addIpCam;
	@ViewInject(R.id.top_center) private TextView topInfo;
	
	private Context context;
	// Backing list shared by the adapter, msg() and the receiver; it stays null until the handler
	// handles message 100.
	private List<IPCamera> cams;	//摄像机集合
	private SupervisorAdapter adapter;
	DbUtils db = null;
	private SendMsg send;
	// Camera last passed to msg(); re-added to cams when an edit is cancelled or the receiver
	// reports a failure.
	IPCamera cam;
	private  IpCamReceiver regReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_user);
		ViewUtils.inject(this);
		init();	
		setData();
		addListener();
	}
	
	private void register(){
		regReceiver = new IpCamReceiver();
		IntentFilter filter = new IntentFilter("ipcameraReceiver");
		// RECEIVER_NOT_EXPORTED is only accepted from API 33, so older releases use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(regReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(regReceiver, filter);
		}
	}

	@Override
	protected void init() {
		context = this;
		send = this;
		
		db = DbUtils.create(context);
		
		// Registered in init so that clean(), called from onDestroy, always has a receiver to
		// unregister.
		register();
		((TextView) this.findViewById(R.id.tv_info_3)).setText(
				"  DID :"
		);
		((TextView) this.findViewById(R.id.tv_info_4)).setText(
				"别     名:"
		);

	}
	
	/**
	 * 返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 14 comes from the add page opened by the top-right button; only the command is
		// sent here, and cams changes later when the receiver reports success.
		if(requestCode==14){
			if(resultCode==RESULT_OK){
				IPCamera cam = (IPCamera) data.getSerializableExtra(IPCamera.class.getName());
				SendCMD(14, cam);
				showToast(R.string.camera_adding);
			}
		}else if(requestCode==16){
			// Request 16 comes from the edit page opened by msg(), which has already taken the
			// camera out of cams.
			switch (resultCode) {
			case RESULT_OK:
				IPCamera cam = (IPCamera) data.getSerializableExtra(IPCamera.class.getName());
				SendCMD(16, cam);
				showToast(R.string.camera_modifying);
				break;
			case RESULT_CANCELED: //取消修改,放回原来的数据
				cams.add(this.cam);
				adapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	}//onActivityResult()

	@Override
	protected void setData() {
		topInfo.setText(R.string.camera_manage);
		// cams is still null at this point; the handler later gives the adapter the loaded list
		// through setList.
		adapter = new SupervisorAdapter(cams, context, this);
		lv.setAdapter(adapter);
		
		// findAll runs off the main thread, and message 100 carries the result back to the
		// handler, which was created on the main thread and so runs there.
		new Thread(){
			public void run() {
				try {
					cams = db.findAll(IPCamera.class);
					handler.sendEmptyMessage(100);
				} catch (DbException e) {
					// On a database error no message is sent, so the adapter keeps its initial
					// state.
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	protected void addListener() {
		//让infoLayout 屏蔽点击事件
		infoLayout.setOnTouchListener(listener);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		infoClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				infoLayout.setVisibility(View.GONE);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				infoLayout.setVisibility(View.VISIBLE);
				// Reads the item from the adapter, so the panel shows the same camera as the
				// tapped row.
				IPCamera cam = (IPCamera) adapter.getItem(position);
				infoDid.setText(cam.getDid());
				infoName.setText(cam.getAlias());
				infoUser.setText( cam.getUser());
				infoPwd.setText(cam.getPwd());
			}
		});
		
		addIpCam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ManageIpCamActivity.this, AddIpCamActivity.class);  //添加页面
				i.putExtra("Active", 14);							  //标记添加
				startActivityForResult(i, 14);  //打开添加页面
			}
		});
	}

	@Override
	protected void clean() {
		unregisterReceiver(regReceiver);
	}
	
	/**
	 *  销毁activity  清理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}
	
	/**
	 * 
	 * @param active 操作编号
	 * @param obj 发送的数据
	 */
	public void SendCMD(int active, Object obj) {
		// Wraps the request in a CMDCode and broadcasts it limited to this app's package; replies
		// are handled by IpCamReceiver.
		CMDCode cmd = new CMDCode();
		cmd.setActive(active);
		cmd.setKeyword(4864); // 摄像机模块的标记
		cmd.setMsgData(obj);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}
	
	// SendMsg callback; this activity is passed to SupervisorAdapter as that third argument.
	// Active 15 only sends a delete and waits for the receiver, while 16 removes the camera before
	// opening the edit page, and onActivityResult puts it back on cancel.
	public void msg(Object item, int active) {
		infoLayout.setVisibility(View.GONE);
		cam = (IPCamera) item;

		 switch (active) {
			case 15:
				SendCMD(active, cam);
				showToast(R.string.camera_delecting);
				break;
			case 16:
				Intent intent = new Intent(this, AddIpCamActivity.class);
				intent.putExtra(IPCamera.class.getName(), cam);
				intent.putExtra("Active", 16);
				cams.remove(cam); //修改,先将原来的删除
				adapter.notifyDataSetChanged();
				startActivityForResult(intent, 16);
				break;
			default:
				break;
			}
	}
	
	//监听点击动作 让下面运行的ListView静止
	View.OnTouchListener listener = new View.OnTouchListener() {
		// Returning true consumes every touch event, so nothing under the panel reacts.
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	
	/**
	 * 列表中是否已存在该摄像机
	 * @param list
	 * @param ipCam
	 * @return
	 */
	public boolean isHave(List list, IPCamera ipCam) {
		// Matches on getId rather than equals, so a reply counts as already listed when any entry
		// has the same id. For example, ids [2, 5] with incoming id 5 returns true at index 1. A
		// null or empty list returns false.
		boolean flag = false;
		if(list == null || list.size() ==0) {
			return flag;
		}else {
			for(int i = 0; i<list.size(); i++) {
				IPCamera mIPCamera = (IPCamera) list.get(i);
				if(ipCam.getId() == mIPCamera.getId()) {
					flag = true;
					break;
				}//if
			}//for
		}//else
		return flag;
	}
	
	/**
	 * handler
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// A null result from findAll becomes an empty list, so later add and remove calls
				// have a list to work on.
				if(cams == null)
				cams = new ArrayList<IPCamera>();
				// setData has already built the adapter, so normally only setList runs.
				if(adapter != null)
					adapter.setList(cams);
				else
					adapter = new SupervisorAdapter(cams, context, send);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}//switch
			
		};
	};
	
	/**
	 * 接收对应的广播
	 */
	class IpCamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, which is treated as a failure and matches neither
			// branch below.
			int active = intent.getIntExtra("Active", 0);
			int result = intent.getIntExtra("Result", 0);
			IPCamera ipCam = (IPCamera) intent.getSerializableExtra(IPCamera.class.getName());
			
			if(result == 1) {
				showToast(R.string.successful_operation);
			}else{
				showToast(R.string.operation_failed);
				// On any failure the remembered camera is re-added if absent; the contains check
				// keeps a failed delete, where it was never removed, from creating a duplicate.
				if(cam != null){	//非空
					if(!cams.contains(cam)){
						cams.add(cam);
						adapter.notifyDataSetChanged();
					}//if
				}//if 
			}//else
			
			// A successful add inserts the returned camera unless one with the same id is already
			// listed.
			if(active == 14 && result == 1) {
				if(!isHave(cams, ipCam)) {
					cams.add(ipCam);
				}//if
				adapter.notifyDataSetChanged();
			}
			else if(active == 15 && result == 1) {
				// Delete matches through contains, which uses IPCamera.equals rather than the id
				// match used for adds.
				if(cams.contains(ipCam)) {
					cams.remove(ipCam);
					adapter.notifyDataSetChanged();
				}//if
			 }//if
			
		}//onReceive
		
	}//class IpCamReceiver

}//class
