/*
 * Summary screen that shows subject name, score, full marks, class average and school average
 * straight from the Intent extras, with no service call.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

/**
 * 小题分析的概况页：本科目的成绩、满分、班均分与校均分(由 XiaotiMActivity 随 Intent 传来，不再查询)。
 */
public class XiaotTab5Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_xiaoti_gaikuang);
		initTitle();
		initData();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		tvTitle.setText("概况");
		ibBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			// Without extras, every field keeps the text set in the layout.
			return;
		}
		((TextView) findViewById(R.id.tv_xiaoti_gk_km)).setText(text(extras.getString("kmmc")));
		((TextView) findViewById(R.id.tv_xiaoti_gk_cj)).setText(text(extras.getString("chengji")));
		((TextView) findViewById(R.id.tv_xiaoti_gk_mf)).setText(text(extras.getString("manfen")));
		((TextView) findViewById(R.id.tv_xiaoti_gk_bjf)).setText(text(extras.getString("bjf")));
		((TextView) findViewById(R.id.tv_xiaoti_gk_xjf)).setText(text(extras.getString("xjf")));
	}

	/**
	 * Maps a missing extra to an empty string.
	 */
	private String text(String s) {
		return s == null ? "" : s;
	}
}
