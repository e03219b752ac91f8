/*
 * Main screen activity that asks for confirmation before the back key exits the app. It also
 * closes any confirmation dialog it still holds when it is destroyed.
 */
package com.dortavo.znpc.android.main;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.dortavo.znpc.android.utils.CloseActivity;

import eb.android.DialogAction;
import eb.android.DialogUtils;

public class MainFragmentActivity extends FragmentActivity {
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog from outliving its activity. Each back press replaces
		// dlg, so only the latest dialog is dismissed.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}
	
	private Dialog dlg;
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 //显示AlertDialog
		if(keyCode==KeyEvent.KEYCODE_BACK){
			DialogAction okAction = new DialogAction() {
				@Override
				public boolean action() {
					// Confirming exits the app through CloseActivity and returns true to the
					// dialog helper.
					CloseActivity.exitClient(MainFragmentActivity.this);
					return true;
				}
			};
	
			dlg = DialogUtils.showConfirmDialog(this, "提示", "您确定要退出程序？", okAction);
			// Returning true consumes the back key, so the default finish does not also run.
			return true;
		}
		 return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns four fixed tab titles: notices, conversations, contacts and groups.
	 */
	public String[] getTtitles() {
		return new String[] { "通知", "会话", "联系人", "群组" };
	}
	
}
