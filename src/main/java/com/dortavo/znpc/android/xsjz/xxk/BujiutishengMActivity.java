/*
 * Hosts two tabs on the TabHostActivity base: BujiuWdRwActivity first and BujiutishengActivity
 * second. Each tab callback indexes into mItems, which prepare fills, so a position's title, icon
 * and intent always come from the same TabItem. onCreate selects tab 0, sets the header title and
 * wires the back button. The options menu adds one entry that opens UserMsg.
 */
package com.dortavo.znpc.android.xsjz.xxk;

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

import java.util.ArrayList;
import java.util.List;

public class BujiutishengMActivity extends TabHostActivity {
	private List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;
	private TextView edTitle;
	private ImageButton btBack;
	
	@Override
	protected void prepare() {
		TabItem bjts = new TabItem("补救提升", R.drawable.bujiutisheng,
				R.drawable.example_tab_item_bg, new Intent(this, BujiutishengActivity.class));
		
		TabItem wdrw = new TabItem("我的任务", R.drawable.woderenwu,
				R.drawable.example_tab_item_bg, new Intent(this, BujiuWdRwActivity.class));
		mItems = new ArrayList<TabItem>();
		
		// Order in mItems is tab order, so wdrw is position 0 and is the tab that setCurrentTab(0)
		// selects.
		mItems.add(wdrw);
		mItems.add(bjts);
		
		mLayoutInflater = getLayoutInflater();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCurrentTab(0);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("补救提升");
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void setTabItemTextView(TextView textView, ImageView iconImage,
			int position) {
		textView.setPadding(3, 3, 3, 3);
		textView.setText(mItems.get(position).getTitle());
		iconImage.setBackgroundResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		// The title doubles as the tab id, so the titles need to stay distinct.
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
	protected void updateTab(TabHost tabHost, String tabId) {

	}

	@Override
	protected View getTop() {
		// Inflated with a null parent, so the root's layout parameters from xy_top are not
		// resolved against a parent.
		return mLayoutInflater.inflate(R.layout.xy_top, null);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Menu.FIRST serves as both the item id and the order, and onOptionsItemSelected matches
		// on that id.
		menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, "修改密码").setIcon(R.drawable.icon_setting);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Menu.FIRST:
				Intent intent = new Intent(this, UserMsg.class);
				startActivity(intent);
				return true;
		}
		// Any other item id falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
