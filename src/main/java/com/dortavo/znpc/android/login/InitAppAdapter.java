/*
 * PagerAdapter over a list of views, one per page; each view is its own page key, added to the
 * container when the pager asks for it and removed when the pager drops it.
 */
package com.dortavo.znpc.android.login;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页的分页适配器: 每页一个视图
 */
public class InitAppAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public InitAppAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
