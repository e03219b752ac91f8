/*
 * Inflates the ts_xxb_booking layout on creation and adds no behaviour of its own.
 */
package com.dortavo.znpc.android.ts;

import android.os.Bundle;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.BaseActivity;

//预定学习包
public class XxbBookingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_xxb_booking);
	}
}
