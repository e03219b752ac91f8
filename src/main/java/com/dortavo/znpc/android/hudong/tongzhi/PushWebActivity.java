/*
 * Opens a web page in the inherited web view, taking the address from the "url" extra that beStart
 * puts into the launching intent. The back key finishes the activity directly instead of using the
 * default key handling.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import eb.android.view.WebActivity;

public class PushWebActivity extends WebActivity{
	public static String INTENT_URL="url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bl=getIntent().getExtras();
		// If there is no extras bundle or no url, the web view is left without a page loaded.
		if(bl!=null){
			String url=bl.getString(INTENT_URL);
			if(url!=null){
				this.getWebView().loadUrl(url);
			}
		}
	}
	
	/**
	 * Starts the activity from any Context. A non-activity context may need extra intent flags,
	 * which this call does not add.
	 */
	public static void beStart(Context mContext,String url){
		Intent it=new Intent(mContext,PushWebActivity.class);
		it.putExtra(INTENT_URL, url);
		mContext.startActivity(it);
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
