/*
 * Shows the entries of the setting_arrays resource and opens a management screen for the tapped
 * entry. init attaches an adapter to an empty list, setData swaps in the resource array, and the
 * item listener maps the row id to a target activity. Most entries need a user of type 1 or the
 * LayoutUtile.hasPermission flag; without either, a toast is shown and showDialog gets the same
 * target. Rows 4 and 9 open directly.
 */
package com.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.ReplaceAppliction;
import com.smart.adapter.SettingAdapter;
import com.smart.utils.LayoutUtile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends BaseActivity {

	/**
	 * Holds the activity itself; it is set before init and used by skip.
	 */
	private Context context;
	@ViewInject(R.id.top_center)
	private TextView topInfo;
	@ViewInject(R.id.top_left)
	private TextView back;
	@ViewInject(R.id.listView)
	private ListView lvSetting;
	private SettingAdapter adapter;
	private List<String> settings;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Injection runs before init because init uses the injected views.
		ViewUtils.inject(this);
		context =this;
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		topInfo.setText(R.string.system_set);
		this.findViewById(R.id.top_right).setVisibility(View.GONE);
		settings = new ArrayList<>();
		// Starts with an empty list so the ListView has an adapter before setData fills it.
		adapter = new SettingAdapter(settings , this);
		lvSetting.setAdapter(adapter);

	}

	@Override
	protected void setData() {
		String []strm = this.getResources().getStringArray(R.array.setting_arrays);
		// Arrays.asList returns a fixed-size list backed by the array, so adding or removing
		// entries on it throws.
		settings = Arrays.asList(strm);
		adapter.setList(settings);
		adapter.notifyDataSetChanged();
		

	}

	@Override
	protected void addListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The switch keys on the item id rather than the position; an id outside 0 to 9
				// matches no case and does nothing.
				int index = (int) id;
				int  type =0;
				// With no signed-in user, type stays 0, so access then depends on
				// LayoutUtile.hasPermission alone.
				if(ReplaceAppliction.user!=null){
					type = ReplaceAppliction.user.getUser_type();
				}
				// 用户类型为1或已获得权限时可直接进入
				boolean hasPermission = (type == 1) | LayoutUtile.hasPermission;
				switch(index){
				case 0:
					if(hasPermission){
						skip(ManageUserActivity.class);
					}else{
						showToast(R.string.ordinary_users);
						// When access is denied, showDialog receives the same target class that
						// the permitted branch would open.
						showDialog(ManageUserActivity.class);
					}
					break;
				case 1:	
					if(hasPermission){
						skip(ManageAreaActivity.class);
					}else{
						showToast(R.string.ordinary_users);
						showDialog(ManageAreaActivity.class);
					}
					break;
				case 2:
					if(hasPermission){
						skip(ManageIpCamActivity.class);
					}else{
						showToast(R.string.ordinary_users);
						showDialog(ManageIpCamActivity.class);
					}
					break;
				case 3:
					if(hasPermission){
						skip(SenceBoardActivity.class);
					}else{
						showToast(R.string.ordinary_users);
						showDialog(SenceBoardActivity.class);
					}
					break;
				case 4:
					skip(ManageSceneActivity.class);
					break;
				case 5:
					if(hasPermission){
						skip(ManageTimerActivity.class);
					}else{
						showToast(R.string.ordinary_users);
						showDialog(ManageTimerActivity.class);
					}
					break;
				case 6:
					if(hasPermission){
						skip(ManageDefendActivity.class);
					}else{
						showToast(R.string.ordinary_users);
						showDialog(ManageDefendActivity.class);
					}
					break;
				case 7:
					if(hasPermission){
						skip(LogActivity.class);
					}else{
						showToast(R.string.ordinary_users);
						showDialog(LogActivity.class);
					}
					break;
				case 8:
					if(hasPermission){
						skip(DefandLogActivity.class);
					}else{
						showToast(R.string.ordinary_users);
						showDialog(DefandLogActivity.class);
					}
					break;
				case 9:
					skip(AboutUsActivity.class);
					break;
				}
				
			}
		});

	}

	@Override
	protected void clean() {

	}

	/**
	 * Starts the target with the stored activity context, with no extras and no request code.
	 */
	private void skip(Class<?> cls){
		Intent i = new Intent(context, cls);
		startActivity(i);
	}
}
