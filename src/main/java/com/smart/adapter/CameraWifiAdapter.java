package com.smart.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.p2p.SEP2P_RESULT_WIFI_INFO;

/**
 * 摄像机搜索到的 wifi 列表，当前连接的 wifi 在名称后标出"已连接"。
 */
public class CameraWifiAdapter extends BaseAdapter {

	private SEP2P_RESULT_WIFI_INFO[] wifis = new SEP2P_RESULT_WIFI_INFO[0];
	/** 摄像机当前连接的 SSID */
	private String currentWifi;

	public CameraWifiAdapter() {
	}

	public CameraWifiAdapter(SEP2P_RESULT_WIFI_INFO[] wifis) {
		setWifis(wifis);
	}

	public void setWifis(SEP2P_RESULT_WIFI_INFO[] wifis) {
		this.wifis = wifis == null ? new SEP2P_RESULT_WIFI_INFO[0] : wifis;
	}

	public void setCurrentWifi(String ssid) {
		currentWifi = ssid;
	}

	@Override
	public int getCount() {
		return wifis.length;
	}

	@Override
	public Object getItem(int position) {
		return wifis[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_camera_wifi_layout, null);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		String ssid = wifis[position].getSSID();
		if (ssid != null && ssid.equals(currentWifi)) {
			tvName.setText(ssid + parent.getContext().getString(R.string.msg_connected));
		} else {
			tvName.setText(ssid);
		}
		return convertView;
	}
}
