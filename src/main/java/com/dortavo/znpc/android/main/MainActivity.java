/*
 * MainActivity is a base activity that supplies intents for the interaction, helper, tracking and
 * homework screens. It also asks for confirmation on back press and then shows the device home
 * screen instead of finishing. Its options menu offers password change, exit and default
 * parameters.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.txzs.TxMainActivity;
import com.dortavo.znpc.android.xsjz.hudong.XueYeHuDongActivity;
import com.dortavo.znpc.android.xsjz.jzy.JzZyttActivity;
import com.dortavo.znpc.android.xsjz.zhuizong.ZhuiZongMActivity;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;

public class MainActivity extends Activity {

	/**
	 * Holds the back-press confirmation so onDestroy can dismiss it if it is still showing.
	 */
	private Dialog dlg;

	protected void startService() {
	}

	@Override
	protected void onDestroy() {
		if(dlg != null){
			dlg.dismiss();
		}
		super.onDestroy();
	}

	protected Intent getHuDong() {
		return new Intent(this, XueYeHuDongActivity.class);
	}

	protected Intent getTxzs() {
		return new Intent(this, TxMainActivity.class);
	}

	protected Intent getZhuiZhong() {
		return new Intent(this, ZhuiZongMActivity.class);
	}

	protected Intent getZuoye() {
		return new Intent(this, JzZyttActivity.class);
	}

	/**
	 * 确认后返回系统主界面。
	 */
	@Override
	public void onBackPressed() {
		dlg = DialogUtils.showConfirmDialog(this, "警告", "您是否要回到主界面?", new DialogAction() {
			@Override
			public boolean action() {
				// Launching the home category hides the app without destroying this activity.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem addItem1 = menu.add(0, 1, 1, "修改密码");
		addItem1.setIcon(R.drawable.icon_setting);
		MenuItem addItem2 = menu.add(0, 2, 1, "退出");
		addItem2.setIcon(R.drawable.icon_exit);

		MenuItem addItem3 = menu.add(0, 3, 1, "设置默认参数");
		addItem3.setIcon(R.drawable.icon_setting);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// The ids 1, 2 and 3 match the items added in onCreateOptionsMenu. Other ids go to the
		// superclass; handled ids return true.
		switch (item.getItemId()) {
		case 1:
			intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			break;
		case 2:
			AndroidUtils.confirmExit(this);
			break;
		case 3:
			intent = new Intent(this, DefualSetting.class);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
