/*
 * Hosts two tabs that each launch an activity with the same km and ksh extras, one for subject
 * tracking and one for knowledge-point tracking. prepare builds the mItems list, and the tab
 * callbacks index that list by position, so they depend on prepare having run first. updateTab and
 * initCheckedStatus pass each tab's hover and normal icons to setTag keyed by tab name.
 */
package com.dortavo.znpc.android.xueye;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.view.TabHostActivity;
import com.dortavo.znpc.android.xsjz.xxk.TabItem;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.ArrayList;
import java.util.List;

public class ZhuiZongMActivity_yxx extends TabHostActivity {
	/**
	 * Titles double as tab ids, since getTabItemId returns the title and setTag matches on these
	 * names.
	 */
	private static String[] TAB_NAMES = new String[] {"科目追踪", "知识点追踪"};
	List<TabItem> mItems;
	private Tkmbase km;
	private LayoutInflater mLayoutInflater;
	
	@Override
	protected void prepare() {
		// Both extras are forwarded unchanged to each tab's intent.
		km = (Tkmbase)this.getIntent().getExtras().get("km");
		String ksh = this.getIntent().getExtras().getString("ksh");
		
		Intent kmzzIntent = new Intent(this, Zhuizhong_KemuActivity.class);
		kmzzIntent.putExtra("km", km);
		kmzzIntent.putExtra("ksh", ksh);
		TabItem kemu = new TabItem(TAB_NAMES[0], R.drawable.tab_zz_kmzz, R.drawable.tab_item_bg, kmzzIntent);
		
		Intent zsdzzIntent = new Intent(this, Zhuizhong_ZhishidianActivity.class);
		zsdzzIntent.putExtra("km", km);
		zsdzzIntent.putExtra("ksh", ksh);
		TabItem zsd = new TabItem(TAB_NAMES[1], R.drawable.tab_zz_zsdzz, R.drawable.tab_item_bg, zsdzzIntent);		
		
		mItems = new ArrayList<TabItem>();
		mItems.add(kemu);
		mItems.add(zsd);
		
		mLayoutInflater = this.getLayoutInflater();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens on the first tab, subject tracking.
		setCurrentTab(0);
	}
	
	@Override
	protected void setTabItemTextView(TextView textView, ImageView iamgeView, int position) {
		// Padding is in pixels, not dp.
		textView.setPadding(3, 3, 3, 3);
		textView.setText(mItems.get(position).getTitle());
		iamgeView.setBackgroundResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}
	
	@Override
	protected View getTop() {
		return mLayoutInflater.inflate(R.layout.xy_top, null);
	}

	@Override
	protected void updateTab(TabHost tabHost, String tabId) {
		// Each tab gets its hover and normal drawable alongside the currently selected tabId.
		setTag(TAB_NAMES[0], 0, tabId, R.drawable.tab_zz_kmzz_hover, R.drawable.tab_zz_kmzz);
		setTag(TAB_NAMES[1], 1, tabId, R.drawable.tab_zz_zsdzz_hover, R.drawable.tab_zz_zsdzz);
	}

	@Override
	protected void initCheckedStatus() {
		super.initCheckedStatus();
		// Passing the first tab's own name as the current id marks it as checked initially.
		setTag(TAB_NAMES[0], 0, TAB_NAMES[0], R.drawable.tab_zz_kmzz_hover, R.drawable.tab_zz_kmzz);
	}
}
