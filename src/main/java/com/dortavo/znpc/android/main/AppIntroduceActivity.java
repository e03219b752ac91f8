/*
 * Shows the app introduction layout under the shared custom title bar, titled "软件介绍", whose back
 * button acts like the system back key.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

/**
 * 软件介绍(关于页面中打开)
 */
public class AppIntroduceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title is requested before setContentView, and its layout is applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.app_introduce);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		TextView edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("软件介绍");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppIntroduceActivity.this.onBackPressed();
			}
		});
	}
}
