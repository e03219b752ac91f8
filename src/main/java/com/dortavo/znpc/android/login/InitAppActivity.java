/*
 * Guide screen without a title bar: onCreate sets the layout, runs the overridable initView to set
 * up the pages, then initDots adds one dot per ViewPager page and marks the current one. The
 * activity is the pager's page listener and toggles each dot's selected state when the page
 * changes.
 */
package com.dortavo.znpc.android.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortavo.znpc.android.R;

/**
 * 首次启动的引导页. 子类在 initView 中给分页(R.id.viewpager)设置各页,
 * 本类按页数显示页码点, 翻页时标出当前页.
 */
public class InitAppActivity extends Activity implements ViewPager.OnPageChangeListener {

	private LinearLayout llDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init_app);
		// initView must run before initDots: it finds llDots, so an override has to call super,
		// and the pager's adapter must be set by then for any dots to appear.
		initView();
		initDots();
	}

	/**
	 * 初始化视图, 子类在此设置各页
	 */
	protected void initView() {
		llDots = (LinearLayout) findViewById(R.id.ll_init_dots);
	}

	/**
	 * 每页一个页码点
	 */
	private void initDots() {
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setOnPageChangeListener(this);
		int count = vp.getAdapter() == null ? 0 : vp.getAdapter().getCount();
		llDots.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.init_dot);
			dot.setPadding(6, 0, 6, 0);
			llDots.addView(dot);
		}
		// Marks the dot of the page shown at start; for item 0 the first dot becomes selected.
		onPageSelected(vp.getCurrentItem());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < llDots.getChildCount(); i++) {
			// Exactly one dot is selected when position is in range; a position beyond the dot
			// count leaves all of them unselected.
			llDots.getChildAt(i).setSelected(i == position);
		}
	}
}
