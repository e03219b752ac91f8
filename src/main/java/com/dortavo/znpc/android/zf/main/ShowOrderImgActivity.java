/*
 * Shows four pictures in a swipeable ViewPager, and each page has a "立即订阅" button that closes the
 * activity. It overrides InitAppActivity's initView, calls the parent's version first, and then
 * builds the pages. The activity passes itself as the page-change listener, so InitAppActivity
 * must implement ViewPager.OnPageChangeListener.
 */
package com.dortavo.znpc.android.zf.main;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.login.InitAppActivity;
import com.dortavo.znpc.android.login.InitAppAdapter;

import java.util.ArrayList;

public class ShowOrderImgActivity extends InitAppActivity {

	/**
	 * The order of this array is the order in which the pages are shown.
	 */
	private static final int[] pics = { R.drawable.dy_yd_one, R.drawable.dy_yd_three, R.drawable.dy_yd_two, R.drawable.dy_yd_four };
	private ViewPager vp;
	private InitAppAdapter vpAdapter;
	private ArrayList<View> views;

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		super.initView();
		views = new ArrayList<View>();
		@SuppressWarnings("unused")
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < pics.length; i++) {
			// Each picture gets its own inflated page, so the view list ends with as many pages as
			// pics has entries.
			View page = LayoutInflater.from(this).inflate(R.layout.init_yxx_03, null);
			ImageView ivPic = (ImageView) page.findViewById(R.id.iv_init_yxx);
			ivPic.setImageResource(pics[i]);
			Button button = (Button) page.findViewById(R.id.btn_init_yxx);
			// Padding values are in pixels, as setPadding takes them.
			button.setPadding(50, 20, 50, 20);
			button.setText("立即订阅");
			button.setTextSize(17);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			views.add(page);
		}
		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new InitAppAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

}
