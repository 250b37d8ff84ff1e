/*
 * Second step of the registration flow. It shows the phone number held by the host
 * Login4MessageVerificationActivity and collects the SMS verification code. A non-empty code is
 * handed to the host, which moves on to the QR step. The host drives the resend button's countdown
 * label through setTime, and the button only acts once the countdown has reached zero.
 */
package com.smart.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.smart.activity.Login4MessageVerificationActivity;

@SuppressLint("InflateParams")
public class RegisterFragment_Message extends Fragment implements View.OnClickListener{
	private Button btn_submit,bt_timer;
	private TextView tv_number;
	private EditText et_verification_code;
	private Login4MessageVerificationActivity ma;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_message_layout, null);
		btn_submit=(Button) v.findViewById(R.id.btn_submit);
		tv_number=(TextView) v.findViewById(R.id.tv_number);
		bt_timer=(Button) v.findViewById(R.id.bt_timer);
		et_verification_code=(EditText) v.findViewById(R.id.et_verification_code);
		// The cast means this fragment works only inside Login4MessageVerificationActivity; any
		// other host throws ClassCastException here.
		ma=(Login4MessageVerificationActivity) getActivity();
		ma.setTitleText(R.string.register_title_message);
		tv_number.setText(ma.getPhoneNumber());
		btn_submit.setOnClickListener(this);
		bt_timer.setOnClickListener(this);
		return v;
	}
	/**
	 * time is the number of seconds left. With 45 the label reads "45s" followed by the timer
	 * text, and with 0 it shows the resend text. The null check lets the host call this before the
	 * view exists.
	 */
	public void setTime(int time){
		if(bt_timer!=null){
			if(time==0){
				bt_timer.setText(getString(R.string.register_resendmessage));
			}else{
				bt_timer.setText(time+"s"+getString(R.string.register_timer));
			}
		}
			
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			//跳转到二维码界面
			String code=et_verification_code.getText().toString();
			if(TextUtils.isEmpty(code)){
				Toast.makeText(getActivity(), getString(R.string.register_enter_verification_code), Toast.LENGTH_SHORT).show();
			}else{
				ma.message2QRFragment(code);
			}
			break;
		case R.id.bt_timer:
			//重新获取验证码
			if(bt_timer.getText().toString().equals(getString(R.string.register_resendmessage))){
				// The resend text appears only at zero, so comparing the label against it ignores
				// taps during the countdown. A tap after that restarts the message step with the
				// same number.
				ma.number2MessageFragment(ma.getPhoneNumber());
			}
			break;
		}
	}
}
