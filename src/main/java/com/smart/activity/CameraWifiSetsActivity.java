/*
 * Lets the user choose a Wi-Fi network for the application's shared camera and join it. On
 * creation the activity registers itself as the camera's WifiListener and asks for the current
 * Wi-Fi. The getCurrentWifi callback shows the connected SSID and then starts a scan, and the scan
 * result arrives in getWifiList, which fills the list. Tapping a row opens a full-screen popup
 * that calls connectWifi with the entered SSID and password. connectionResult then either queries
 * the current Wi-Fi again, which restarts the same cycle, or reports failure. One ProgressDialog
 * is reused for searching and connecting, and only the list and failure callbacks dismiss it.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.MyCamera;
import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.p2p.MSG_GET_CURRENT_WIFI_RESP;
import com.p2p.SEP2P_RESULT_WIFI_INFO;
import com.smart.MyAppliction;
import com.smart.adapter.CameraWifiAdapter;

/**
 * Implements MyCamera.WifiListener so the camera's scan results, current network and connect
 * outcome come back to this screen. InflateParams is suppressed because the popup layout is
 * inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class CameraWifiSetsActivity extends BaseActivity implements
		MyCamera.WifiListener {
	@ViewInject(R.id.tv_ssid)
	private TextView tv_ssid;
	@ViewInject(R.id.lv_datas)
	private ListView lv_datas;

	@ViewInject(R.id.top_center)
	private TextView top_center;

	@ViewInject(R.id.top_right)
	private TextView top_right;

	private MyCamera mMyCamera;
	private ProgressDialog pd;
	private CameraWifiAdapter mCameraWifiAdapter;
	/**
	 * init overwrites these defaults from string resources, except msg_connection_failure, which
	 * keeps its literal value.
	 */
	private String msg_search = "正在搜索wifi";
	private String msg_connection = "正在连接wifi";
	private String msg_pop_title = "wifi设置";
	private String msg_nowifi = "没有连接wifi";
	private String msg_connected = "(已连接)";
	private String msg_title = "wifi连接";
	private String msg_connection_failure = "连接失败";
	private String currentSsid;
	/**
	 * Holds the popup now on screen; it is replaced each time a row is tapped, and both popup
	 * click handlers dismiss whichever instance is stored here.
	 */
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_wifi_layout);
		ViewUtils.inject(this);
		init();
		addListener();
	}

	@Override
	protected void init() {
		msg_search = getResources().getString(R.string.msg_search);
		msg_connection = getResources().getString(R.string.msg_connection);
		msg_pop_title = getResources().getString(R.string.msg_pop_title);
		msg_nowifi = getResources().getString(R.string.msg_nowifi);
		msg_connected = getResources().getString(R.string.msg_connected);
		msg_title = getResources().getString(R.string.msg_title);
		// The listener must be set before getCurrentWifi is called so that the reply reaches this
		// activity.
		mMyCamera = MyAppliction.mMyCamera;
		mMyCamera.setWifiListener(this);

		lv_datas.setDividerHeight(0);

		// The reply arrives in getCurrentWifi, which starts the scan itself, so the list fills
		// without the user tapping scan.
		mMyCamera.getCurrentWifi();

		// Stays visible until getWifiList or a failed connection dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage(msg_search);
		pd.show();
		tv_ssid.setTextSize(18);
		tv_ssid.setTextColor(0xff3e9edb);
		// Created empty before any callback; getWifiList and getCurrentWifi then update this same
		// instance.
		mCameraWifiAdapter = new CameraWifiAdapter();
		lv_datas.setAdapter(mCameraWifiAdapter);
		top_right.setVisibility(View.GONE);
		top_center.setText(msg_title);
	}

	@Override
	protected void setData() {
	}

	@Override
	protected void addListener() {
		// Each row's item is a SEP2P_RESULT_WIFI_INFO, and tapping it opens the connect popup for
		// that entry.
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SEP2P_RESULT_WIFI_INFO mSEP2P_RESULT_WIFI_INFO = (SEP2P_RESULT_WIFI_INFO) mCameraWifiAdapter
						.getItem(position);
				showPop4ConnectWifi(mSEP2P_RESULT_WIFI_INFO);
			}
		});
	}

	@Override
	protected void clean() {
	}

	/**
	 * Bound by annotation to the back arrow and the scan row; scanning reuses the progress dialog,
	 * which getWifiList dismisses.
	 */
	@OnClick({ R.id.top_left, R.id.ll_scan })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_scan:
			pd.setMessage(msg_search);
			pd.show();
			mMyCamera.startSearchWifi();
			break;
		case R.id.top_left:
			finish();
			break;
		}
	}

	/**
	 * Builds a new popup on every call. The SSID field is prefilled but editable, while mode and
	 * auth type always come from the tapped entry, whatever SSID is typed.
	 */
	public void showPop4ConnectWifi(
			final SEP2P_RESULT_WIFI_INFO mSEP2P_RESULT_WIFI_INFO) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.ipcamera_user_modify, null);
		final EditText et_name = (EditText) v.findViewById(R.id.et_name);
		final EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
		TextView tv_ensure = (TextView) v.findViewById(R.id.tv_ensure);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_name.setText("SSID:");
		tv_title.setText(msg_pop_title);
		et_name.setText(mSEP2P_RESULT_WIFI_INFO.getSSID());
		// A click on the popup's root view closes it without connecting.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		tv_ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				pd.setMessage(msg_connection);
				pd.show();
				// Both fields are trimmed, so leading or trailing spaces in an SSID or password
				// are dropped before sending.
				currentSsid = et_name.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();
				// The first argument is always 1; the outcome comes back through connectionResult.
				mMyCamera.connectWifi(1, currentSsid,
						mSEP2P_RESULT_WIFI_INFO.getMode(),
						mSEP2P_RESULT_WIFI_INFO.getAuthType(), pwd);
			}
		});

		pop = new PopupWindow(v);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Being focusable lets the fields take keyboard input, and the resize mode shrinks the
		// full-screen popup for the keyboard instead of covering the fields.
		pop.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Scan callback: it dismisses the progress dialog and swaps the adapter's data in place; the
	 * null branch builds a new adapter from the array if none exists.
	 */
	@Override
	public void getWifiList(SEP2P_RESULT_WIFI_INFO[] wifis) {
		pd.dismiss();
		if (mCameraWifiAdapter == null) {
			mCameraWifiAdapter = new CameraWifiAdapter(wifis);
			lv_datas.setAdapter(mCameraWifiAdapter);
		} else {
			mCameraWifiAdapter.setWifis(wifis);
			mCameraWifiAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getCurrentWifi(MSG_GET_CURRENT_WIFI_RESP response) {
		String ssid = response.getChSSID();
		if (TextUtils.isEmpty(ssid)) {
			tv_ssid.setText(msg_nowifi);
		} else {
			tv_ssid.setText(ssid + msg_connected);
			mCameraWifiAdapter.setCurrentWifi(ssid);
			mCameraWifiAdapter.notifyDataSetChanged();
		}
		mMyCamera.startSearchWifi();
	}

	@Override
	public void connectionResult(boolean flag) {
		if (flag) {
			mMyCamera.getCurrentWifi();
		} else {
			pd.dismiss();
			showToast(msg_connection_failure);
		}
	}

}
