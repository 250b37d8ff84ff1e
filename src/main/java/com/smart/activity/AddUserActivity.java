/*
 * Creates or edits a user from the name, password and secondary-password fields and hands it back
 * to the calling screen. init reads an optional User extra: none means a new user with an editable
 * name; one means editing, with the name locked and its old value kept. On save, isLegal checks
 * the fields and copies them into that same User, which goes back in the result intent under the
 * class-name key. Back returns RESULT_CANCELED with no user.
 */
package com.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.ReplaceAppliction;
import com.smart.entity.User;
import com.smart.view.ClearEditText;

/**
 * 新增用户的页面
 * 
 */
public class AddUserActivity extends BaseActivity {

	@ViewInject(R.id.btn_save)
	Button btnSave;

	@ViewInject(R.id.cet_name)
	ClearEditText etName;

	@ViewInject(R.id.cet_pwd)
	ClearEditText etPwd;

	@ViewInject(R.id.cet_pwd2)
	ClearEditText etPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user);
		// Injection runs after setContentView so the fields resolve; init below reads them, so the
		// order must stay.
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	private String name;

	private String pwd;

	private String pwd2;

	/** 是否符合规则 */
	private boolean isLegal() {
		// Reports only the first problem: name is checked before password, each with a toast and a
		// shake. Values are trimmed, so a name of only spaces counts as empty. An empty secondary
		// password is accepted.
		boolean state = false;
		name = etName.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		pwd2 = etPwd2.getText().toString().trim();
		// 判断是否符合规则
		if (name.equals("")) {
			showToast(R.string.enter_name);
			etName.setShakeAnimation();
		} else if (pwd.equals("")) {
			showToast(R.string.password_null);
			etPwd.setShakeAnimation();
		} else { // 没有问题
			user.setUser_name(name);
			user.setUser_pwd(pwd);
			// The secondary password is taken from its field, hidden for a type 1 user, whose own stays.
			if (etPwd2.getVisibility() == View.VISIBLE) {
				user.setUser_sec_pwd(pwd2);
			}
			// mac is the logged-in user's id captured in init, or an empty string when no user is
			// logged in.
			user.setUser_id(mac);
			state = true;
		}
		return state;

	}

	@Override
	protected void addListener() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLegal()) {
					// 将新创建的用户返回给manager界面
					Intent intent = new Intent(AddUserActivity.this,
							ManageUserActivity.class);
					// Returns the same User instance; when editing, it still carries old_user_name
					// from init.
					intent.putExtra(User.class.getName(), user);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		findViewById(R.id.top_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AddUserActivity.this,
								ManageUserActivity.class);
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});
	}

	@Override
	protected void clean() {

	}

	int active;

	// 被操作的user对象
	User user;

	@Override
	protected void init() {
		// The name starts locked and is unlocked below only when no User was passed in.
		etName.setEnabled(false);
		etName.setEditextEnable(false);
		etPwd.setFocusable(true);
		etPwd.setFocusableInTouchMode(true);
		etPwd.requestFocus();
		Intent intent = this.getIntent();
		user = (User) intent.getSerializableExtra(User.class.getName());
		if (user == null) {
			user = new User();
			// A new user's name is typed in; only an edited user's name stays locked.
			etName.setEditextEnable(true);
			tvInfo.setText(R.string.add_user);
		} else {
			// Saved before the name field can change, so the caller can still identify the record
			// being edited.
			user.setOld_user_name(user.getUser_name());
			etName.setText(user.getUser_name());
			etPwd.setText(user.getUser_pwd());
			// 类型为1的用户不显示二级密码
			if(user.getUser_type()==1){
				etPwd2.setVisibility(View.GONE);
			}else{
				etPwd2.setText(user.getUser_sec_pwd());
			}
			tvInfo.setText(R.string.modify_user);
		}
		if(ReplaceAppliction.user!=null)
			mac = ReplaceAppliction.user.getUser_id();
	}

	@ViewInject(R.id.top_center)
	TextView tvInfo;
	
	//用户所属mac
	private String mac = "";

	@Override
	protected void setData() {
		findViewById(R.id.top_right).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
