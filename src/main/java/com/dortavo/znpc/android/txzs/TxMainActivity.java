/*
 * Serves as the dictation assistant's menu, where each button leads to a screen for one of two
 * subjects or to a setting. onCreate loads the layout with a custom title bar, looks up the
 * buttons and makes this activity their single click handler. onClick maps the pressed button to
 * an intent, adding the subject code where needed, and starts it at the end when one was built.
 * The speech engine download button instead asks for confirmation in a dialog kept in dlg, which
 * onDestroy dismisses.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import eb.android.DialogAction;
import eb.android.DialogUtils;

import java.util.List;

public class TxMainActivity   extends Activity implements android.view.View.OnClickListener {

	/**
	 * These subject codes travel as the "kmh" extra, and TxKwListActivity compares against them to
	 * choose its saved-position key.
	 */
	public static final String YWKMH = "01";
	public static final String YYKMH = "03";

	private ImageButton btnBack;
	private TextView edTitle;
	private Dialog dlg;
	private Context context = this;
	private Dialog  mProgressDialog;
	private Button btnYwtx;
	private Button btnYytx;
	private Button btnYwctj;
	private Button btnYyctj;
	private Button btnYqxz;
	private Button btnYqsz;
	private Button btnTxsz;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		Log.i("TAG", "11111111111111111111");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_jz_tx);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);   
		initView();
		initViewData();
	}; 
	


	@Override
	protected void onDestroy() {

		// Dismissing the confirm dialog here keeps it from outliving the activity's window.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}


	
	private void initView() {		
		btnYwtx =  (Button) findViewById(R.id.btYwtx);
		btnYwctj =  (Button) findViewById(R.id.btYwctj);
		btnYytx =  (Button) findViewById(R.id.btYytx);
		btnYyctj =  (Button) findViewById(R.id.btYyctj);
		btnTxsz =  (Button) findViewById(R.id.btTxsz);
		btnYqxz =  (Button) findViewById(R.id.btnyyxz);
		btnYqsz =  (Button) findViewById(R.id.btnyysz);
	  
		// The dialog can be cancelled, and cancelling it finishes the whole activity rather than
		// only closing the dialog.
		mProgressDialog = new Dialog(context, R.style.theme_dialog_alert);
		mProgressDialog.setContentView(R.layout.window_layout);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				TxMainActivity.this.finish();
			}
		});
		
		edTitle = (TextView) findViewById(R.id.xsjz_center);
        btnBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		
		   
	}

	private void initViewData() {
		btnYwtx.setOnClickListener(this);
		btnYytx.setOnClickListener(this);
		btnYwctj.setOnClickListener(this);
		btnYyctj.setOnClickListener(this);
		btnTxsz.setOnClickListener(this);
		btnYqxz.setOnClickListener(this);
		btnYqsz.setOnClickListener(this);
		    edTitle.setText("听写助手");
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TxMainActivity.this.finish();
            }
        });
	   
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		// Buttons are matched with equals in this order; an unmatched view leaves intent null, so
		// nothing is started.
		if (v.equals(btnYwtx)) {
		   intent = new Intent(TxMainActivity.this, TxKwListActivity.class);
		   intent.putExtra("kmh", YWKMH);
		} else if (v.equals(btnYwctj)) {	
		   intent = new Intent(TxMainActivity.this, TxCcjActivity.class);
		   intent.putExtra("kmh", YWKMH);
		} else if (v.equals(btnYytx)) {	
			intent = new Intent(TxMainActivity.this, TxKwListActivity.class);
			intent.putExtra("kmh", YYKMH);
			
		} else if (v.equals(btnYyctj)) {	
			intent = new Intent(TxMainActivity.this, TxCcjActivity.class);
		   intent.putExtra("kmh", YYKMH);
		} else if(v.equals(btnYqsz)){
			// The system settings intent is resolved only to log whether a handler exists; either
			// way the intent stays set and is started below.
			PackageManager packageManager = getPackageManager();
			intent = new Intent("android.settings.SETTINGS");
			List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 32);
			if (resolveInfo.size() == 0) {
				Log.i("TAG", "Activity Action 不存在");
			} else {
				Log.i("TAG", "Activity Action 存在");
		   }	
		} else if(v.equals(btnYqxz)){ 
		  // The download runs only when the user confirms. This branch sets no intent, and the
		  // dialog is kept in dlg so onDestroy can dismiss it.
		  DialogAction okAction = new DialogAction() {
			@Override
			public boolean action() {
			   TtsEngineFile ttsDownload = new TtsEngineFile();
			   ttsDownload.downloadTtsEngine(TxMainActivity.this);
			   return true;
			}
			};  
			dlg = DialogUtils.showConfirmDialog(this, "提示",
				"您确定要下载语音引擎？(文件大小约9M)", okAction);
		
				}else if (v.equals(btnTxsz)){
					 // The settings screen gets no subject extra.
					 intent = new Intent(TxMainActivity.this, TxszActivity.class);
				
				}
		// Only the branches that built an intent reach this start.
		if(intent!=null){	
			if (v.equals(btnYqxz)) {
		        startActivityForResult(intent,3);
			}else{
				startActivity(intent);
			}
		}	
		
	}
	

}
