/*
 * Routes app launch to the guide screen on first run and to the login screen afterwards, using a
 * boolean flag in the private "FirstLogin" preferences. initData seeds the flag to true when it is
 * missing, then reads it. When true it starts InitAppActivity and stores false; otherwise it
 * starts MyLoginActivity. Either way it finishes itself, so Back does not return here.
 */
package com.dortavo.znpc.android.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dortavo.znpc.android.R;

public class AppEntry extends Activity {

	public static final String FIRSTLOGIN_KEY = "firstLogin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_login);
		initData();
	}

	protected void initData() {
		// 读取配置文件
		SharedPreferences preferences = getSharedPreferences("FirstLogin",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (!preferences.contains(FIRSTLOGIN_KEY)) {
			editor.putBoolean(FIRSTLOGIN_KEY, true);
			editor.commit();
		}
		boolean firstLogin = preferences.getBoolean(FIRSTLOGIN_KEY, true);
		if (firstLogin)// 首次登陆进入引导画面
		{
			Intent intent = new Intent(AppEntry.this, InitAppActivity.class);
			startActivity(intent);
			// Cleared after starting the guide so the next launch goes straight to login.
			editor.putBoolean(FIRSTLOGIN_KEY, false);
			editor.commit();
			finish();
		} else {// 不是首次登陆进入登陆画面
			Intent intent = new Intent(AppEntry.this, MyLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
