/*
 * Shows a fixed web page in a WebView that fills the screen, with JavaScript enabled and allowed
 * to open windows on its own. A loading toast appears first.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welladex.neuterVersion.R;

@SuppressLint("SetJavaScriptEnabled")
public class DownloadTvAide extends BaseActivity {
	
	WebView wv;
	WebViewClient wvc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToast(R.string.loading);
		// The WebView is built in code and set as the whole content view, so no layout file is
		// used.
		wv=new WebView(this);
		setContentView(wv);
		init();
	}
	
	@Override
	protected void init() {
		wv.loadUrl("http://itv2-up.openspeech.cn/m/d/?f=Official");
		WebSettings ws=wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
	}
	
	@Override
	protected void setData() {
		
	}
	
	@Override
	protected void addListener() {
		
	}
	
	@Override
	protected void clean() {
		
	}

}
