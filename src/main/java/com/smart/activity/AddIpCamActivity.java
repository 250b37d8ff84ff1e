/*
 * Adds or edits a network camera record and returns it to the calling screen as a result. init
 * checks for an IPCamera extra: with none it starts a blank camera in add mode, otherwise it fills
 * the fields and hides the Wi-Fi button. The device id can be filled by scanning a QR code, whose
 * result arrives in onActivityResult. On save, isLegal validates the inputs and copies them into
 * cam before it is returned.
 */
package com.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.smart.entity.IPCamera;
import com.smart.view.ClearEditText;
import com.zxing.activity.CaptureActivity;

/**
 * 添加网络摄像头
 */
public class AddIpCamActivity extends BaseActivity{

	@ViewInject(R.id.btn_save) private Button btnSave;
	@ViewInject(R.id.btn_wifi) private Button btn_wifi;
	@ViewInject(R.id.cet_name) private ClearEditText etName;
	@ViewInject(R.id.cet_pwd) private ClearEditText etPwd;
	@ViewInject(R.id.cet_user) private ClearEditText etUser;
	@ViewInject(R.id.tv_did) private TextView tv_did;
	@ViewInject(R.id.iv_qr) private ImageView iv_qr;
	@ViewInject(R.id.rl_qr) private RelativeLayout rl_qr;
	
	@ViewInject(R.id.top_center) TextView tvInfo;
	
	IPCamera cam;
	int active;
	private String user;
	private String pwd;
	private String name;
	private String did;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_camera);
		ViewUtils.inject(this);
		init();
		setData();
		addListener();
	}

	
	/**
	 * Reads all four inputs, then checks did, user, password and name in that order; the first
	 * empty one gets a toast, plus a shake for editable fields, and only when all are filled are
	 * they copied into cam and true returned.
	 */
	private boolean isLegal(){
		boolean b= false;
		name = etName.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		user = etUser.getText().toString().trim();
		did = tv_did.getText().toString().trim();
		if(did.equals("")){
			showToast(R.string.did_null);
		}else if(user.equals("")){
			showToast(R.string.user_null);
			etUser.setShakeAnimation();
		}else if(pwd.equals("")){
			showToast(R.string.password_null);
			etPwd.setShakeAnimation();
		}else if(name.equals("")){
			showToast(R.string.enter_name);
			etName.setShakeAnimation();
		}else{
			cam.setAlias(name);
			cam.setPwd(pwd);
			cam.setUser(user);
			cam.setDid(did);
			b = true;
		}
		
		return b;
	}
	
	protected void addListener() {
		// The scanner is started with request code 0; its text comes back through
		// onActivityResult.
		rl_qr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddIpCamActivity.this,CaptureActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same cam object passed in for editing is updated and sent back, so its other
				// fields are kept.
				if(isLegal()){
					Intent intent = new Intent(AddIpCamActivity.this,ManageIpCamActivity.class);
					LogUtils.i(""+cam.getAlias() +"--"+cam.getDid()+":"+cam.getUser());
					intent.putExtra(IPCamera.class.getName(), cam);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddIpCamActivity.this,LinWifiActivity.class));
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan replaces the displayed id; a cancelled scan leaves the previous
		// value.
		if(resultCode==RESULT_OK){
			Bundle bundle = data.getExtras(); 
			// The scanner reports its text under the "result" key of the extras.
			String scanResult = bundle.getString("result"); 
			tv_did.setText(scanResult);
		}
	}


	@Override
	protected void clean() {
		
	}


	@Override
	protected void init() {
		cam = (IPCamera) getIntent().getSerializableExtra(IPCamera.class.getName());
		// Active defaults to 14 when the caller does not supply it.
		active = getIntent().getIntExtra("Active", 14);
		if(cam ==null) {
			cam = new IPCamera();
			tvInfo.setText(R.string.add_camera);
		}else{
			etName.setText(cam.getAlias());
			etPwd.setText(cam.getPwd());
			etUser.setText(cam.getUser());
			tv_did.setText(cam.getDid());
			tvInfo.setText(R.string.modify_camera);
			// The Wi-Fi setup button is offered only when adding a camera, not when editing one.
			btn_wifi.setVisibility(View.GONE);
		}
	}


	@Override
	protected void setData() {
		// This screen has no right-hand title action, so it is hidden.
		findViewById(R.id.top_right).setVisibility(View.GONE);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
