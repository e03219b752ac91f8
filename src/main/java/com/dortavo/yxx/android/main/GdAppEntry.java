/*
 * Routes app start by a stored first-launch flag: the guide pages on the first launch, the login
 * screen afterwards.
 */
package com.dortavo.yxx.android.main;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dortavo.znpc.android.login.AppEntry;

/**
 * 加载判断是否第一次启动
 */
public class GdAppEntry extends AppEntry {

	/**
	 * 设置是否第一次启动标记
	 */
	@Override
	protected void initData() {
		// 判断当前应用是否是第一次启动，是第一次启动定向到GdInitAppActivity，不是定向到GdLogin
		SharedPreferences preferences = getSharedPreferences("FirstLogin",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// 如果preferences中没有key为firstLogin的值
		if (!preferences.contains("firstLogin")) {
			// 数据存储到firstLogin保存到手机 true：第一次进入
			editor.putBoolean("firstLogin", true);
			// 提交保存
			editor.commit();
		}

		// The default true only matters if the write above did not stick; otherwise the key now
		// exists.
		boolean firstLogin = preferences.getBoolean("firstLogin", true);
		if (!firstLogin) {
			Intent intent = new Intent(this, GdLogin.class);
			this.startActivity(intent);
			this.finish();
		} else {
			Intent intent = new Intent(this, GdInitAppActivity.class);
			this.startActivity(intent);
			// The flag is cleared as soon as the guide opens, so leaving the guide early still
			// skips it on the next start.
			editor.putBoolean("firstLogin", false);
			editor.commit();
			this.finish();
		}

	}

}
