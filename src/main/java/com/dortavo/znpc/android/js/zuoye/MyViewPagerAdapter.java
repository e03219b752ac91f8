/*
 * PagerAdapter over a fixed list of prebuilt views with a parallel list of titles. Each view is
 * its own page key: instantiateItem adds it to the container and destroyItem removes it again.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页: 每页一个现成的 View, 带标题.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private List<String> titles;

	public MyViewPagerAdapter(List<View> views, List<String> titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must be at least as long as views, since getCount counts views only.
		return titles.get(position);
	}
}
