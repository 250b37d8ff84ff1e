/*
 * Third step of the flow. It gets the host address, either typed in or filled in from a QR scan,
 * gives it to the host activity and moves on to the password step. Scanning runs CaptureActivity
 * through the host activity, so the result reaches that activity rather than this fragment.
 * setQRCode lets the host write a scanned value into the field.
 */
package com.smart.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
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
import com.zxing.activity.CaptureActivity;

@SuppressLint("InflateParams")
public class RegisterFragment_QRCode extends Fragment implements View.OnClickListener{
	private Button btn_qr_ok,bt_sweep;
	private EditText et_qr_code;
	private Login4MessageVerificationActivity ma;
	private String address;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_qr_layout, null);
		
		btn_qr_ok=(Button) v.findViewById(R.id.btn_qr_ok);
		bt_sweep=(Button) v.findViewById(R.id.bt_sweep);
		et_qr_code=(EditText) v.findViewById(R.id.et_qr_code);
		ma=(Login4MessageVerificationActivity) getActivity();
		ma.setTitleText(R.string.register_title_address);
		btn_qr_ok.setOnClickListener(this);
		bt_sweep.setOnClickListener(this);
		return v;
	}
	/**
	 * The view must already be created; before onCreateView runs, et_qr_code is null.
	 */
	public void setQRCode(String code){
		et_qr_code.setText(code);
	}
	/**
	 * Uses the address saved by the last OK tap, without reading the field again, and moves on the
	 * same way OK does.
	 */
	public void skip(){
		ma.setHostAddress(address);
		ma.qr2PwFragment();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_sweep:
			//跳转到扫一扫界面
			Intent intent=new Intent(getActivity(),CaptureActivity.class);
			// Because it is started through the activity with request code 0, the scan result
			// arrives in the activity's onActivityResult.
			getActivity().startActivityForResult(intent, 0);
			break;
		case R.id.btn_qr_ok:
			//地址不为空时跳转到密码界面
			address=et_qr_code.getText().toString();
			// Only emptiness is checked, so any non-empty text is accepted as the address.
			if(TextUtils.isEmpty(address)){
				Toast.makeText(getActivity(), getString(R.string.register_renter_qradd), Toast.LENGTH_SHORT).show();
			}else{
				ma.setHostAddress(address);
				ma.qr2PwFragment();
			}
			break;
		}
	}
}
