/*
 * Shows the app version and a feedback box capped at 128 characters, and sends entered feedback as
 * a broadcast command. onCreate runs init, setData and addListener only after view injection,
 * since all three use the injected fields. The text watcher keeps the remaining-character counter
 * in step with the box. The send button wraps the current user's id and the text in a Suggestion
 * for sendCMD.
 */
package com.smart.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.MyAppliction;
import com.smart.entity.CMDCode;
import com.smart.entity.Suggestion;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity {
	/**输入框*/
	@ViewInject(R.id.et_input)
	private EditText et_input;
	/**剩余字符数*/
	@ViewInject(R.id.tv_info_num)
	private TextView tv_info_num;
	/**提交按钮*/
	@ViewInject(R.id.bt_send)
	private Button bt_send;
	/**版本*/
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	@Override
	protected void init() {
		// Matches an empty box: all 128 characters remain.
		tv_info_num.setText("128");
		findViewById(R.id.top_right).setVisibility(View.GONE);
		tv_version.setText(getString(R.string.current_version)+getAppVersionName());
	}

	@Override
	protected void setData() {
		
		((TextView)findViewById(R.id.top_center)).setText(R.string.about_us);
		et_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("count:"+count);
				String str = et_input.getText().toString();
				// Example: 100 characters show 28. With 130 the result is -2, so the text is cut;
				// setText fires this watcher again, and that second pass sees 128 and shows 0.
				int num = 128 - str.length();
				if (num < 0) {
					// Past the limit, the text is cut back to its first 128 characters and the
					// count shows 0.
					et_input.setText(str.substring(0, 128));
					num = 0;
				}
				tv_info_num.setText(num+"");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	//获取版本号
	public String getAppVersionName() {
		// Stays "" if getPackageInfo throws, since the assignment is then skipped; a null or empty
		// versionName also yields "".
		String version_name = "";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version_name = pi.versionName;
			if (version_name == null || version_name.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version_name;
	}
	
	/**
	 * Keyword 0, active 0 and direction 5 frame the payload; setPackage keeps the broadcast inside
	 * this app.
	 */
	private void sendCMD(Object obj){
		CMDCode cmd = new CMDCode();
		cmd.setKeyword(0);
		cmd.setActive(0);
		cmd.setMsgData(obj);
		cmd.setDirection(5);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		sendIntent.setPackage(getPackageName());
		sendIntent.putExtra("object", cmd);
		sendBroadcast(sendIntent);
	}

	@Override
	protected void addListener() {
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String info = et_input.getText().toString();
				if (TextUtils.isEmpty(info)) {
					showToast(R.string.enter_info);
				} else {
					// Clearing the box fires the text watcher, which resets the counter to 128;
					// the success toast comes right away, not after any reply.
					et_input.setText("");
					showToast(R.string.success_submit);
					String userId = MyAppliction.getApp().getUser_2().getUser_id();
					Suggestion su = new Suggestion(userId,info);
					sendCMD(su);
				}
			}
		});
	}
	@Override
	protected void clean() {
		
	}
}
