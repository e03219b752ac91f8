package com.dortavo.znpc.android.js;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import eb.android.AndroidUtils;

/**
 * Shows the re-login warning; the stored context must be able to host a dialog.
 */
public class AppRes {
	private Context context;
	private Dialog alertDialog;
	
	public AppRes(Context context){
		this.context = context;
	}
	/**
	 * Shows a warning dialog whose only button exits the application so the user can log in again.
	 */
	public void resApplication(){
		// Each call builds and shows a new dialog; the field keeps only the latest one.
		this.alertDialog = new AlertDialog.Builder(context)
		.setTitle("\u8b66\u544a")
		.setMessage("\u5f02\u5e38\uff1a\u6ca1\u6709\u83b7\u53d6\u5230\u76f8\u5173\u4fe1\u606f\u8bf7\u91cd\u65b0\u767b\u5f55")
		.setPositiveButton("\u91cd\u65b0\u767b\u5f55", new DialogInterface.OnClickListener(){
          
		@Override
		public void onClick(DialogInterface dialog, int whichButton){
				AndroidUtils.exit();
		    }
		}).create();
		this.alertDialog.show();
	}

}
