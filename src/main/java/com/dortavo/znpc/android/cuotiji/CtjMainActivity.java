/*
 * Builds a two-tab pager. The tab strip reads its titles from the adapter, and the adapter creates
 * one CtjSomeCardFragment per position, passing that position as the page number.
 */
package com.dortavo.znpc.android.cuotiji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.view.PagerSlidingTabStrip;

/**
 * 错题集：按小题排序 / 错题集统计 两页，每页是一个 CtjSomeCardFragment，按页号显示各自内容。
 */
public class CtjMainActivity extends FragmentActivity {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuotiji_main);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) findViewById(R.id.pager);
		// 两页都保持存活，来回切换时不重新加载
		pager.setOffscreenPageLimit(1);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// 页卡之间的距离
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// This must follow setAdapter, because the strip reads its page count and titles from the
		// pager's adapter when it is attached.
		tabs.setViewPager(pager);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * 页签的顺序就是 CtjSomeCardFragment 的页号：0 按小题排序，1 错题集统计
		 */
		String[] TITLES = { "按小题排序", "错题集统计" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// The page count comes from TITLES. Adding a title adds a page, and
			// CtjSomeCardFragment must then handle the new page number.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it holds no fragment for the position yet,
			// so each call must return a new instance.
			return CtjSomeCardFragment.newInstance(position);
		}
	}
}
