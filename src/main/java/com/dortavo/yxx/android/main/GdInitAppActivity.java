/*
 * Builds the first-launch guide as three ViewPager pages: the first two are plain images, and the
 * last is an inflated layout whose button opens the login screen and closes the guide. The pages
 * are collected in views and wrapped in InitAppAdapter, and the activity itself is registered for
 * page changes.
 */
package com.dortavo.yxx.android.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortavo.yxx.android.R;
import com.dortavo.znpc.android.login.InitAppActivity;
import com.dortavo.znpc.android.login.InitAppAdapter;

import java.util.ArrayList;

/**
 * 初始化系统
 */
public class GdInitAppActivity extends InitAppActivity {

	private static final int[] pics = { R.drawable.init_app_01,
			R.drawable.init_app_02, R.drawable.init_app_03 };

	private ViewPager vp;
	private InitAppAdapter vpAdapter;
	private ArrayList<View> views;

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// Base setup runs first, before this method looks up the pager.
		super.initView();
		views = new ArrayList<View>();

		// 初始化引导页视图列表
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Page count follows pics, so adding a drawable adds a page and moves the button onto the
		// new last one.
		for (int i = 0; i < pics.length; i++) {
			// 如果是最后一个pageView，给该View 设置点击事件用于跳转到登录界面
			if (i == pics.length - 1) {
				View v = LayoutInflater.from(this).inflate(
						R.layout.init_yxx_03, null);
				ImageView iv = (ImageView) v.findViewById(R.id.iv_init_yxx);
				iv.setImageResource(pics[i]);
				Button btn = (Button) v.findViewById(R.id.btn_init_yxx);
				// Padding is in raw pixels: 30 left and right, 15 top and bottom.
				btn.setPadding(30, 15, 30, 15);
				// Button text is the info_app string followed by the app name.
				btn.setText(this.getString(R.string.info_app)+this.getString(R.string.app_name));
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GdInitAppActivity.this,
								GdLogin.class);
						GdInitAppActivity.this.startActivity(intent);
						// Finishing removes the guide from the back stack, so Back from the login
						// screen does not return here.
						GdInitAppActivity.this.finish();
					}
				});
				views.add(v);
			} else {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(mParams);
				imageView.setImageResource(pics[i]);
				views.add(imageView);
			}
		}

		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new InitAppAdapter(views);
		vp.setAdapter(vpAdapter);
		// The activity is passed as listener, so it has to be a ViewPager.OnPageChangeListener,
		// which it gets from InitAppActivity.
		vp.setOnPageChangeListener(this);
	}

}
