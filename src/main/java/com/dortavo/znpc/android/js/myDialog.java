/*
 * Wraps a cancelable ProgressDialog created with the given theme, and shows the window_layout view
 * as its content.
 */
package com.dortavo.znpc.android.js;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.dortavo.znpc.android.R;

/**
 * Cancelable progress dialog showing a custom layout.
 */
public class myDialog {
	private AlertDialog mDialog = null;

	public myDialog(Context context, int theme){
		mDialog = new ProgressDialog(context, theme);
	}
	public void setTitle(String titleName){
		mDialog.setTitle(titleName);
	}
	public void setMessage(String msg){
		mDialog.setMessage(msg);
	}
	public void showDialog(){
		mDialog.setCancelable(true);
		mDialog.show();
		// This is set after show so that it replaces the content the dialog installs when it is
		// first created during show.
		mDialog.setContentView(R.layout.window_layout);
	}

	public void disDialog(){
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
}
