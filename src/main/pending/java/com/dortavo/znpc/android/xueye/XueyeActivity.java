package com.dortavo.znpc.android.xueye;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.MainFragmentActivity;
import com.dortavo.znpc.android.view.PagerSlidingTabStrip;

/**
 * 学业：主界面的学业选项卡(学生、家长、教师)。
 * 页签 学业分析 / 追踪 / 易错题集 / 课程表，每页是一个 XueYeSomeCardFragment，按页号显示各自内容。
 */
public class XueyeActivity extends MainFragmentActivity {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xueye_main);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.xueye_tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) findViewById(R.id.xueye_pager);
		// 四页都保持存活，来回切换时不重新加载
		pager.setOffscreenPageLimit(3);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// 页卡之间的距离
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
	}

	/**
	 * 页签的顺序就是 XueYeSomeCardFragment 的页号：0 学业分析，1 追踪，2 易错题集，3 课程表
	 */
	@Override
	public String[] getTtitles() {
		String[] TITLES = { "学业分析", "追踪", "易错题集", "课程表" };
		return TITLES;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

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
			return XueYeSomeCardFragment.newInstance(position);
		}
	}
}
