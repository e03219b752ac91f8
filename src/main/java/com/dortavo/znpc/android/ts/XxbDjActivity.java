/*
 * Inflates ts_xxb_dj_main with no further behaviour; XxbDetailAdatper.selectChild starts it when a
 * first child is tapped.
 */
package com.dortavo.znpc.android.ts;

import android.os.Bundle;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.BaseActivity;

public class XxbDjActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_xxb_dj_main);
	}
}
