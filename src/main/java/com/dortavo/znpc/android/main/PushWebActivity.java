/*
 * Web view screen that loads a URL passed in its launching intent. beStart is the helper that
 * builds that intent and starts the screen. The back key closes the activity instead of going back
 * in the page history.
 */
package com.dortavo.znpc.android.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

public class PushWebActivity extends eb.android.view.WebActivity{
	/**
	 * Extra key for the URL. beStart writes it and onCreate reads it.
	 */
	public static String INTENT_URL = "url";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TAG","PushWebActivity");
		Bundle bl = getIntent().getExtras();
		// With no extras or no URL, nothing is loaded and the web view stays empty.
		if(bl != null){
			String url =  bl.getString(INTENT_URL);
			if(url != null){
				getWebView().loadUrl(url);
			}
		}
	}
	
	public static void beStart(Context con, String url){
		Intent it = new Intent(con,PushWebActivity.class);
		it.putExtra(INTENT_URL, url);
		con.startActivity(it);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true allows the options menu but adds no items to it.
		return true;
	}
	// 返回键退出
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back always finishes the activity and never steps back through the web view's
				// history.
				finish();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			return ret;
		}
}
