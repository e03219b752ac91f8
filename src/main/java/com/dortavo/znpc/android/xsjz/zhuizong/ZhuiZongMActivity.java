/*
 * A two-tab screen whose tabs show KeMuZzActivity (subject tracking) and ZSdZzActivity
 * (knowledge-point tracking). prepare builds the TabItem list, and each tab callback below reads
 * its title, icon or intent by index. The options menu adds a single entry that opens UserMsg.
 */
package com.dortavo.znpc.android.xsjz.zhuizong;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.view.TabHostActivity;
import com.dortavo.znpc.android.xsjz.xxk.TabItem;

import java.util.ArrayList;
import java.util.List;

public class ZhuiZongMActivity extends TabHostActivity{
	List<TabItem> mItems;
	private TextView edTitle;
	private ImageButton btBack;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Each intent is used as its tab's content. The other tab callbacks index mItems, so it must be
	 * filled before they run.
	 */
	@Override
	protected void prepare() {
		// 建立intent
		Intent intentKm = new Intent();	
		intentKm.setClass(getBaseContext(), KeMuZzActivity.class);
		
		Intent intentzsd = new Intent();
		intentzsd.setClass(getBaseContext(), ZSdZzActivity.class);

		
		// List order is tab order, so index 0 is subject tracking, the tab selected in onCreate.
		TabItem kemu = new TabItem("科目追踪", R.drawable.kemuzhuizong,R.drawable.tab_item_bg,  intentKm);
		TabItem zsd = new TabItem("知识点追踪", R.drawable.tab_zz_zsdzz,R.drawable.tab_item_bg,  intentzsd);
		mItems = new ArrayList<TabItem>();
		mItems.add(kemu);
		mItems.add(zsd);
		// Stored here for getTop, which inflates the top bar from it.
		mLayoutInflater = getLayoutInflater();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Selects the first tab, subject tracking.
		this.setCurrentTab(0);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("追踪");
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhuiZongMActivity.this.onBackPressed();
			}
		});
	}

	protected void updateTab(TabHost tabHost, String id) {
	};

	protected void setTabItemTextView(TextView textView, ImageView imageView, int position) {
		textView.setPadding(3, 3, 3, 3);
		// position must be below mItems.size(); each tab shows its item's title and icon.
		textView.setText(mItems.get(position).getTitle());
		imageView.setBackgroundResource(mItems.get(position).getIcon());
	};
	/**
	 * Tab ids are the item titles, and the two titles differ, so the ids are distinct.
	 */
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}

	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	protected int getTabItemCount() {
		return mItems.size();
	}
	protected View getTop() {
		return mLayoutInflater.inflate(R.layout.xy_top, null);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one "修改密码" item with id Menu.FIRST, the id onOptionsItemSelected checks for.
		menu.add(Menu.NONE, Menu.FIRST, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Menu.FIRST opens UserMsg and reports the event handled; any other item is passed to the
		// superclass.
		switch (item.getItemId()) {
		case Menu.FIRST:
			Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

}
