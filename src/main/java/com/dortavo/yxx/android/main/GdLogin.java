/*
 * Login screen that supplies the region list and sends the base login's start request to GdMain.
 */
package com.dortavo.yxx.android.main;

import android.content.Intent;

import com.dortavo.znpc.android.cache.RegisterQyCache;
import com.dortavo.znpc.android.login.MyLoginActivity;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import java.util.ArrayList;
import java.util.List;

public class GdLogin extends MyLoginActivity {
	/**
	 * While false, regions come from RegisterQyCache; true swaps in the three fixed entries built
	 * below.
	 */
	private boolean IS_DY = false;

	@Override
	protected void startMyActivity(Class c) {

		// The class argument is ignored: this always opens GdMain with extra "type" set to
		// "other", and it does not finish the login screen.
		Intent intent = new Intent(this, GdMain.class);
		intent.putExtra("type", "other");
		startActivity(intent);
	}

	@Override
	protected void initViewData() {

		// 初始化区域数据
		List<TRegister_qy> qys = getDefaultQys();

		initQyData(qys);

	}

	/*
	 * 区县默认值设置
	 */
	protected List<TRegister_qy> getDefaultQys() {

		List<TRegister_qy> list = null;

		if (!IS_DY) {
			list = RegisterQyCache.cache.getDefaultQys();
		} else {
			// Fixed entries each get a name, server URL, sort value and IM app ID, with sort
			// values 5, 6 and 9.
			list = new ArrayList<TRegister_qy>();

			// 演示
			TRegister_qy q8 = new TRegister_qy();
			q8.setQymc("演示");
			q8.setQyurl("http://203.0.113.21:7001/yxx_im");
			q8.setPxh("5");
			q8.setImAppID("IM_APP_ID_1");
			list.add(q8);

			// 浙江
			TRegister_qy q6 = new TRegister_qy();
			q6.setQymc("浙江");
			q6.setQyurl("http://region-a.example:81/yxx_im");
			q6.setPxh("6");
			q6.setImAppID("IM_APP_ID_2");
			list.add(q6);

			// 示范区
			TRegister_qy q9 = new TRegister_qy();
			q9.setQymc("示范区");
			q9.setQyurl("http://region-b.example:81/gd_im");
			q9.setPxh("9");
			q9.setImAppID("IM_APP_ID_3");
			list.add(q9);
		}
		return list;
	}

}
