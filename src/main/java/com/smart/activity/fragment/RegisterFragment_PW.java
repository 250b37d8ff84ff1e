/*
 * Final step of the registration or password-recovery flow. It reads two password fields and
 * builds a User from the host's phone number, the password and the host address chosen earlier. It
 * then broadcasts the User inside the app as a CMDCode command. The host's type picks the command:
 * 1 sends active 14, 2 sends active 16, and any other type sends nothing. saveUser stores the user
 * name in preferences, saves the user to the local database and closes the activity with
 * RESULT_OK.
 */
package com.smart.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.smart.activity.Login4MessageVerificationActivity;
import com.smart.entity.CMDCode;
import com.smart.entity.User;

import java.security.SecureRandom;

@SuppressLint("InflateParams")
public class RegisterFragment_PW extends Fragment implements View.OnClickListener{
	private Button btn_ggbyregister;
	private EditText et_pw,et_rpw;
	private Login4MessageVerificationActivity ma;
	private SharedPreferences mSharedPreferences;
	private DbUtils db;
	private User user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_pw_layout, null);
		btn_ggbyregister=(Button) v.findViewById(R.id.btn_ggbyregister);
		et_pw=(EditText) v.findViewById(R.id.et_pw);
		et_rpw=(EditText) v.findViewById(R.id.et_rpw);
		ma=(Login4MessageVerificationActivity) getActivity();
		ma.setTitleText(R.string.register_title_pw);
		// Any type other than 1 or 2 keeps the button label from the layout.
		if(ma.getType()==1){
			btn_ggbyregister.setText(R.string.register_gg);
		}else if(ma.getType()==2){
			btn_ggbyregister.setText(R.string.register_findpw);
		}
		// "user" is a preferences file private to this app, and db opens the xUtils default
		// database.
		mSharedPreferences=ma.getSharedPreferences("user", Context.MODE_PRIVATE);
		db=DbUtils.create(getActivity());
		btn_ggbyregister.setOnClickListener(this);
		return v;
	}
	@Override
	public void onClick(View v) {
		System.out.println("----onClick----");
		String pw1=et_pw.getText().toString();
		String pw2=et_rpw.getText().toString();
		// The two must match and not be empty, as the login screen refuses an empty password.
		if(!pw1.equals(pw2)){
			Toast.makeText(getActivity(), getString(R.string.register_different), Toast.LENGTH_SHORT).show();
		}else if(pw1.isEmpty()){
			Toast.makeText(getActivity(), getString(R.string.password_null), Toast.LENGTH_SHORT).show();
		}else{
			user=new User();
			int type=ma.getType();
			user.setUser_name(ma.getPhoneNumber());
			user.setUser_pwd(pw1);
			// A new account gets a secondary password of its own, six random digits, which the
			// administrator sees and can change; a password recovery sends none and keeps the one there is.
			if(type==1){
				user.setUser_sec_pwd(String.format("%06d", new SecureRandom().nextInt(1000000)));
			}
			// The user id carries the host address from the QR step, and SendCMD also reads it to
			// build the mac field.
			user.setUser_id(ma.getHostAddress());
			if(type==1){
				//注册
				SendCMD(14,user);
			}else if(type==2){
				//找回密码
				SendCMD(16,user);
			}
		}
	}
	public void saveUser(User user){
		SharedPreferences.Editor editor=mSharedPreferences.edit();
		editor.putString("username", user.getUser_name());
		// commit writes the user name to disk before the database save runs and the activity
		// closes.
		editor.commit();
		try {
			db.saveOrUpdate(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	public void SendCMD(int active, User obj) {
		CMDCode cmd = new CMDCode();
		cmd.setActive(active);
		cmd.setKeyword(512);
		cmd.setMsgData(obj);
		// The mac field is the host address and phone number joined by "&". For example, host "A1"
		// and number "13800000000" give "A1&13800000000".
		cmd.setMac(obj.getUser_id() + "&" + obj.getUser_name());
		cmd.setDirection(0);
		Intent sendIntent = new Intent("DataBroadcastReceiver");
		// Setting the package keeps the broadcast inside this app, so only its receivers
		// registered for the "DataBroadcastReceiver" action get it.
		sendIntent.setPackage(getActivity().getPackageName());
		// Putting the command in an Intent extra means CMDCode must be Serializable or Parcelable.
		sendIntent.putExtra("object", cmd);
		getActivity().sendBroadcast(sendIntent);
	}
}
