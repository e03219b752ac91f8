/*
 * Shows a tabbed pager: a ViewPager fed by the inner HuDongPagerAdapter, with a
 * PagerSlidingTabStrip bound to it for titles. The adapter takes its titles from the activity's
 * getTtitles(), and the length of that array sets the page count. The first page shown is whatever
 * index the application's getOpenType() returns.
 */
package com.dortavo.znpc.android.hudong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.hudong.huihua.HuDongHuiHuaFragment;
import com.dortavo.znpc.android.hudong.lianxiren.HuDongLianXiRenFragment;
import com.dortavo.znpc.android.hudong.qunzu.HuDongQunzuFragment;
import com.dortavo.znpc.android.hudong.tongzhi.HuDongTongZhiFragment;
import com.dortavo.znpc.android.main.MainFragmentActivity;
import com.dortavo.znpc.android.view.PagerSlidingTabStrip;

/**
 * 互动: 通知、会话、联系人、群组四页. 先显示哪一页由应用的 openType 决定(TONGZHI 通知, HUIHUA 会话).
 */
public class HuDongFragmentActivity extends MainFragmentActivity {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_main);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 keeps pages up to three positions away from the current one created, so
		// positions 0 to 3 are never torn down while switching tabs.
		pager.setOffscreenPageLimit(3);// 保持fragment存活状态
		pager.setAdapter(new HuDongPagerAdapter(getSupportFragmentManager()));
		ZnpcApplication myApp = (ZnpcApplication) getApplication();
		// The open type is used directly as a page index, after setAdapter, so the pager already
		// knows its page count.
		pager.setCurrentItem(myApp.getOpenType());
		// The strip is bound last, so it sees the pager's adapter and its current page.
		tabs.setViewPager(pager);
	}

	public class HuDongPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Filled once, when the adapter is constructed; getCount uses its length and getPageTitle
		 * indexes it by position.
		 */
		private final String[] TITLES = getTtitles();

		public HuDongPagerAdapter(FragmentManager fm) {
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
			// Positions 0, 1 and 2 each get their own fragment; every higher position falls to the
			// default and gets a HuDongQunzuFragment. Each fragment receives its position as its
			// argument.
			switch (position) {
			case 0:
				return HuDongTongZhiFragment.newInstance(position);
			case 1:
				return HuDongHuiHuaFragment.newInstance(position);
			case 2:
				return HuDongLianXiRenFragment.newInstance(position);
			default:
				return HuDongQunzuFragment.newInstance(position);
			}
		}
	}
}
