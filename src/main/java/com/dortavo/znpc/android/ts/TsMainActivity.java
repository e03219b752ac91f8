/*
 * Shows two swipeable tab pages: a ViewPager whose adapter takes its titles from getTtitles and
 * maps page 0 and page 1 to the two study-pack fragments. In onCreate the adapter and first page
 * are set before the tab strip is bound, and the strip is bound last.
 */
package com.dortavo.znpc.android.ts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.MainFragmentActivity;
import com.dortavo.znpc.android.view.PagerSlidingTabStripimg;

public class TsMainActivity extends MainFragmentActivity {

	private ViewPager pager;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStripimg tabs;
	private SharedPreferences spZyse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_main);
		initView();
		initData();
		tabs = (PagerSlidingTabStripimg) findViewById(R.id.ts_tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) findViewById(R.id.ts_pager);
		// With a limit of 1 and only two pages, both fragments stay created while swiping.
		pager.setOffscreenPageLimit(1);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// Converts 2dp to pixels for the current density, with the cast truncating; at density 3.0
		// this gives 6px.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);

	}

	private void initData() {
	}

	private void initView() {
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Read once when the adapter is built, so getCount and getPageTitle always agree; each
		 * title needs a matching case in getItem.
		 */
		String[] TITLES = getTtitles();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = TsXxbMyFragment.newInstance(position);
				break;
			case 1:
				fragment = TsXxbTjFragment.newInstance(position);
				break;

			// Any position other than 0 or 1 yields a null fragment, so getTtitles must list
			// exactly two titles.
			default:
				break;
			}
			return fragment;
		}

	}

	/**
	 * Title order must match the getItem cases: index 0 is TsXxbMyFragment and index 1 is
	 * TsXxbTjFragment.
	 */
	@Override
	public String[] getTtitles() {
		return new String[] { "我的学习包", "推荐学习包" };
	}

}
