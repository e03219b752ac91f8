/*
 * A base TabActivity that lays out view_tab_host, puts the subclass's optional top view into
 * view_tab_top, and creates one tab per item from the abstract getters. Each tab gets an indicator
 * inflated from view_tab_item and an Intent as its content. updateTab receives every tab change,
 * and is also called once after setup through initCheckedStatus.
 */
package com.dortavo.znpc.android.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

/**
 * 选项卡界面的基类：顶部为 getTop() 返回的标题栏，下方为选项卡内容，底部为选项卡。
 * <p>
 * onCreate 中先调用 prepare()(子类在此准备选项卡数据和 getTop 用的 LayoutInflater)，
 * 再依次加入顶部和 getTabItemCount() 个选项卡；切换选项卡时调用 updateTab。
 */
public abstract class TabHostActivity extends TabActivity {
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private LayoutInflater mLayoutflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tab_host);
		mLayoutflater = getLayoutInflater();
		mTabHost = getTabHost();
		mTabWidget = getTabWidget();

		// The order matters. prepare runs before getTop and the tab getters so they can read the
		// data it builds. The change listener is attached only after the tabs are added, so the
		// first tab's automatic selection during addTab is not reported to it. initCheckedStatus
		// covers that initial state.
		prepare();
		initTop();
		initTabSpec();

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				updateTab(mTabHost, tabId);
			}
		});
		initCheckedStatus();
	}

	private void initTop() {
		View top = getTop();
		if (top != null) {
			// The cast requires view_tab_top to be a LinearLayout in view_tab_host.
			LinearLayout layout = (LinearLayout) findViewById(R.id.view_tab_top);
			layout.addView(top, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void initTabSpec() {
		int count = getTabItemCount();
		for (int i = 0; i < count; i++) {
			// The view is inflated with no parent, so the TabWidget supplies its layout params
			// when the tab is added.
			View tabItem = mLayoutflater.inflate(R.layout.view_tab_item, null);
			TextView tvTabItem = (TextView) tabItem.findViewById(R.id.view_tab_text);
			ImageView ivTabItem = (ImageView) tabItem.findViewById(R.id.view_tab_icon);
			setTabItemTextView(tvTabItem, ivTabItem, i);

			// This id becomes the tab tag. The tag is what updateTab receives and what setTag
			// compares against curId.
			TabSpec tabSpec = mTabHost.newTabSpec(getTabItemId(i));
			tabSpec.setIndicator(tabItem);
			tabSpec.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
		}
	}

	/**
	 * 选项卡建好后调用，使图标等与当前选中的选项卡一致。默认按当前选项卡调用 updateTab。
	 */
	protected void initCheckedStatus() {
		updateTab(mTabHost, mTabHost.getCurrentTabTag());
	}

	/**
	 * 设置第 idx 个选项卡的图标：name 与当前选中的选项卡id curId 相同时用选中图标 hoverIcon，否则用 icon
	 */
	protected void setTag(String name, int idx, String curId, int hoverIcon, int icon) {
		// An out-of-range index is ignored, so subclasses can call this for every tab without
		// checking the count first.
		if (idx < 0 || idx >= mTabWidget.getTabCount()) {
			return;
		}
		ImageView iv = (ImageView) mTabWidget.getChildTabViewAt(idx)
				.findViewById(R.id.view_tab_icon);
		// A null name never matches, so it gets the unselected icon. The icon is set as the
		// background, not as the image source.
		if (name != null && name.equals(curId)) {
			iv.setBackgroundResource(hoverIcon);
		} else {
			iv.setBackgroundResource(icon);
		}
	}

	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	/** 准备选项卡数据，在建立选项卡之前调用 */
	protected abstract void prepare();

	/** 顶部(标题栏)，没有时返回null */
	protected abstract View getTop();

	/** 设置第 position 个选项卡的文字和图标 */
	protected abstract void setTabItemTextView(TextView textView, ImageView imageView, int position);

	/** 第 position 个选项卡的id */
	protected abstract String getTabItemId(int position);

	/** 第 position 个选项卡打开的界面 */
	protected abstract Intent getTabItemIntent(int position);

	/** 选项卡个数 */
	protected abstract int getTabItemCount();

	/** 选中的选项卡改变后调用 */
	protected abstract void updateTab(TabHost tabHost, String tabId);
}
