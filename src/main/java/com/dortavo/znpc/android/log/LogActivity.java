/*
 * Opens an app-log database helper on creation and fills a ContentValues with the logged-in user's
 * id and the app URL from the parameter provider, putting the URL under both "appid" and "module".
 */
package com.dortavo.znpc.android.log;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;

import com.dortavo.znpc.android.db.DBHelperAppLog;
import com.dortavo.znpc.android.main.LoginUser;

import eb.client.ParamProviderFactory;

public class LogActivity extends Activity {

	private DBHelperAppLog helperAppLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helperAppLog = new DBHelperAppLog(this);
		ContentValues values = new ContentValues();
		// LoginUser.user must be set before this activity starts, otherwise this line throws a
		// NullPointerException.
		values.put("userid", LoginUser.user.getUserid());
		values.put("appid", ParamProviderFactory.getParamProvider()
				.getAppURL());
		values.put("module", ParamProviderFactory.getParamProvider()
				.getAppURL());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
