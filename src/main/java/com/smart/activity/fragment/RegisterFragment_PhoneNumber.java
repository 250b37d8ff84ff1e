/*
 * First step of the registration or password-recovery flow. It asks for a phone number and sets
 * the title by the host's type: 1 for registering, 2 for finding a password. It passes a number of
 * the accepted length to the host, which opens the message step.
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
import android.widget.Toast;

import com.welladex.neuterVersion.R;
import com.smart.activity.Login4MessageVerificationActivity;

public class RegisterFragment_PhoneNumber extends Fragment implements View.OnClickListener{
    private Button btn_getMessage;
    private EditText et_number;
    private Login4MessageVerificationActivity ma;
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_phonenumber_layout, null);
		ma=(Login4MessageVerificationActivity) getActivity();
		btn_getMessage=(Button) v.findViewById(R.id.btn_getMessage);
		et_number=(EditText) v.findViewById(R.id.et_phonenumber);
		// Any other type leaves the title as it was.
		if(ma.getType()==1){
		ma.setTitleText(R.string.register_title_start);
		}else if(ma.getType()==2){
			ma.setTitleText(R.string.register_findpw);
		}
		btn_getMessage.setOnClickListener(this);
		return v;
	}
	@Override
	public void onClick(View v) {
		String number=et_number.getText().toString();
		if(TextUtils.isEmpty(number)){
			Toast.makeText(getActivity(), getString(R.string.enter_phone_number), Toast.LENGTH_SHORT).show();
		}else if(et_number.getText().toString().length()!=11){
			Toast.makeText(getActivity(), getString(R.string.register_phonenumber_error), Toast.LENGTH_SHORT).show();
		}else{
			ma.number2MessageFragment(number);
		}
	}
}
