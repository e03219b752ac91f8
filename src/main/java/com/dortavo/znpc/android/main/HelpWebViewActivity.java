/*
 * Shows help as a bundled HTML page in a WebView and picks the page by the user's role.
 * readHtmlFormAssets runs a ProgressExecutor whose execute returns an asset URL: help_teacher.html
 * when LoginUser.isTeacher() is true, help_xsjz.html otherwise. Its doResult then loads that URL
 * into the view.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import eb.android.ProgressExecutor;

public class HelpWebViewActivity extends Activity {
	private WebView wvHelp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.help_webview);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.xy_top);
		TextView edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("帮助");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpWebViewActivity.this.onBackPressed();
			}

		});
		this.readHtmlFormAssets();
	}
	
	/**
	 * 从assets里读取帮助文件
	 */
	private void readHtmlFormAssets() {
		// Assigned before start() is called, so the view is already set when doResult uses it.
		this.wvHelp=(WebView)findViewById(R.id.help_webview);
		ProgressExecutor<String> peHelp=new ProgressExecutor<String>(HelpWebViewActivity.this){
			
			@Override
			public String execute() throws Exception {
				if(LoginUser.isTeacher())return "file:///android_asset/html/help_teacher.html";
				return "file:///android_asset/html/help_xsjz.html";
			}
			@Override
			public void doResult(String fileName) {
				// Logs the chosen URL at verbose level under the tag "logcat" before loading it.
				Log.v("logcat",fileName);		
				wvHelp.loadUrl(fileName);
			}};
		peHelp.start();
	}
	
	

}
