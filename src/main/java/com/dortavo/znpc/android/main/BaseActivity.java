/*
 * Builds a settings screen with a custom title bar. onCreate requests the custom-title feature,
 * sets the content layout, installs the title layout and then finds the title views. It sets the
 * title text, hides the OK button and makes the back button finish the activity.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

public abstract class BaseActivity extends Activity{
	
	private Button btnBack;
	private Button btnOk;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt only after it,
		// or the custom title is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		initView();
		initData();
	}
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button)findViewById(R.id.btn_top_ok);
	}
	private void initData(){
		tvTitle.setText("设置");
		btnOk.setVisibility(View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
