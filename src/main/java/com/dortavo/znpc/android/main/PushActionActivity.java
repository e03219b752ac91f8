/*
 * Entry point opened from a push notification that sends the user to the right screen. onCreate
 * first runs an auto-login job. A failed login opens the login screen, and an exception in the job
 * just finishes this activity. After a successful login, getTargetIntent reads the launching
 * intent to choose a Main intent and may store the pushed message. Every Main route closes the
 * current main activity before Main opens, and this activity always finishes once the result is
 * handled.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.db.DBHelper;
import com.dortavo.znpc.android.db.DBHelperTiSheng;
import com.dortavo.znpc.android.login.MyLoginActivity;
import com.dortavo.znpc.android.login.MyLoginUser;

import eb.android.ProgressExecutor;
import eb.android.user.Login;
import eb.client.ParamProviderFactory;

public class PushActionActivity extends Activity {
	public static final String TYPE_OTHER = "other";
	public static final String TYPE_ZX = "zx";
	/**
	 * These type values are put in the "type" extra so Main knows which kind of message opened it.
	 */
	public static final String TYPE_XX = "xx";//学校消息
	public static final String TYPE_QXX = "qxx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(this) {

			@Override
			public Boolean execute() throws Exception {
				return Login.autoLogin();
			}

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
				PushActionActivity.this.finish();
			}

			@Override
			public void doResult(Boolean t) {
				Intent targetIntent = null;
				if (!t) {
					targetIntent = new Intent(PushActionActivity.this,
							MyLoginActivity.class);
					PushActionActivity.this.startActivity(targetIntent);
				} else {
					try {
						// Any exception while building the target sends the user to login instead.
						// For example, a non-numeric URI host makes parseInt throw and lands here.
						targetIntent = getTargetIntent();
					} catch (Exception e) {
						targetIntent = new Intent(PushActionActivity.this,
								MyLoginActivity.class);
						if(targetIntent != null){
							Activity activity = ZnpcApplication.getMainActivity();
							if(activity != null){
								activity.finish();
							}
						}
					}
					if(targetIntent == null)
						return;
					PushActionActivity.this.startActivity(targetIntent);
				}
				PushActionActivity.this.finish();
			}

		};
		pe.start();
	}

	//获取目标activity的Intent
	private Intent getTargetIntent() throws Exception {
		Intent intent = null;
		
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		// These application flags are set before any branch, so every route marks the app as
		// entered from a notification. Only push type 4 later changes the open type to 0.
		myApp.setTag("互动");
		myApp.setOpenType(1);
		myApp.setNotifiyEnter(true);
		IMManager.resetNotify();
		
		Intent it = getIntent();
		boolean isSingle = it.getExtras().getBoolean("single");
		
		// If "single" is false, the user always goes to the general route, whatever the action or
		// URI.
		if (!isSingle) {
			intent = goHuihuaActvity();
		} else if (it == null || !Intent.ACTION_VIEW.equals(it.getAction()))
			intent = goHuihuaActvity();
		else {
			Uri url = it.getData();
			// The URI scheme must be "jsxx_" plus this app's package name. Any other scheme, or no
			// data, falls back to the general route.
			if (url == null || !("jsxx_" + getPackageName()).equals((url.getScheme())) )
				intent = goHuihuaActvity();
			else {
				String str = (String) it.getExtras().get("msg");
				IMMsg im = new IMMsg();
				im.decode(str);
				
				String ty = url.getHost();
				// The URI host carries the message type as a number. Type 4 is a push message, and
				// types 0 and 1 go by the decoded IMMsg type.
				int i_ty = Integer.parseInt(ty);
				if (i_ty == 4) {
					myApp.setOpenType(0);
					
					YXXPushMessage pm = new YXXPushMessage();
					pm.setId(im.getId());
					pm.setBody(im.getBody());
					
					ContentValues values = new ContentValues();
					values.put("id", pm.getId());

					// pushtime falls back to 1 when no push time is set. Only the id and body were
					// copied into pm above.
					if (pm.getPushTime() == null) {
						values.put("pushtime", 1);
					} else {
						values.put("pushtime", pm.getPushTime().getTime());
					}
					values.put("msgcenter", pm.getBody());
					values.put("userId", MyLoginUser.getUserid());
					String appid = ParamProviderFactory.getParamProvider().getAppURL();
					values.put("appid", appid);
					values.put("status", Short.valueOf((short) 6));
					DBHelper helper = new DBHelper(this.getBaseContext());
					// The pushed message is saved in the "msg" table before Main opens, tagged
					// with the user and the app URL.
					helper.insert(values, "msg");//存储数据库
					
					Activity activity = ZnpcApplication.getMainActivity();
					if(activity != null){
						activity.finish();
					}
					
					intent = new Intent(this, Main.class);
					intent.putExtra("type", TYPE_ZX);
					intent.putExtra("pm", pm);
					
					String zy_type = pm.getParam("zy_type");
					// Only ty 21 with zy_type "zysj" stores the sheet; a missing zy_type stores nothing.
					if (pm.getTy() == 21 && "zysj".equals(zy_type)) {
						DBHelperTiSheng helpers = new DBHelperTiSheng(this.getBaseContext());
						//新建表
						helpers.createChatTable();
						
						String key = pm.getParam("zy_key");
						// Skips the insert when this user already has a row with the same key, so
						// repeated pushes do not duplicate it.
						boolean bRet = helpers.isRepeate(MyLoginUser.getUserid(),key);
						if (!bRet) {
							String bt = pm.getParam("zy_bt");
							
							ContentValues c = new ContentValues();
							c.put("key",key);
							c.put("bt",bt);
							c.put("userid", MyLoginUser.getUserid());
							helpers.insert(c, "tstable");//存储数据库
						}
					}
					
				} else if (i_ty == 0 || i_ty == 1) {
					// IMMsg type 1 maps to TYPE_QXX and type 0 to TYPE_XX. Any other type falls
					// back to the general route.
					if (im.getType() == 1) {
						Activity activity = ZnpcApplication.getMainActivity();
						if(activity != null){
							activity.finish();
						}
						
						intent = new Intent(this, Main.class);
						intent.putExtra("type", TYPE_QXX);
						intent.putExtra("im", im);
					} else if (im.getType() == 0) {
						intent = new Intent(this, Main.class);//学校消息
						Activity activity = ZnpcApplication.getMainActivity();
						if(activity != null){
							activity.finish();
						}
						
						intent.putExtra("type", TYPE_XX);
						intent.putExtra("im", im);
					} else
						intent = goHuihuaActvity();
				} else
					intent = goHuihuaActvity();
			}
		}
		
		return intent;
	}

	/**
	 * Builds the fallback Main intent with TYPE_OTHER and closes any existing main activity first.
	 */
	private Intent goHuihuaActvity() {
		Intent intent;
		intent = new Intent();
		intent.setClass(this, Main.class);
		intent.putExtra("type", TYPE_OTHER);
		
		Activity activity = ZnpcApplication.getMainActivity();
		if(activity != null){
			activity.finish();
		}
		
		return intent;
	}

}
