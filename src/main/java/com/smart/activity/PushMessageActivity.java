/*
 * Shows a message's title and content taken from the starting intent and closes when the
 * full-screen layout is tapped. Both values are read twice, first from the extras bundle and then
 * straight from the intent, and the second read is what reaches the views.
 */
package com.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PushMessageActivity extends BaseActivity {
	@ViewInject(R.id.tv_title) 	private TextView tv_title;
	@ViewInject(R.id.tv_info) 	private TextView tv_info;
	@ViewInject(R.id.ll_big)
	private LinearLayout ll_big;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushmessage_layout);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void init() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		String title=bundle.getString("title");
		String  content= bundle.getString("content");
		
		title=intent.getStringExtra("title");
		content=intent.getStringExtra("content");
		
		tv_title.setText(title);
		tv_info.setText(content);
		// The whole layout acts as the close button.
		ll_big.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	protected void setData() {
	}

	@Override
	protected void addListener() {}

	@Override
	protected void clean() {
	}
}
