/*
 * Hosts the homework area as a four-tab screen built on TabHostActivity, with a custom title bar,
 * a back button and a change-password menu entry. prepare builds the list of TabItem entries (作业本,
 * 优题集, 错题集, 做作业), each pairing a title and icon with an Intent for the activity shown in that tab.
 * The base class asks for the tab count, ids, intents and labels by position, and each answer is
 * read from that same list. So position i always means the i-th item added in prepare.
 */
package com.dortavo.znpc.android.xs.zuoye;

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
import com.dortavo.znpc.android.js.TabItem;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.view.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

public class XsZuoyeActivity  extends TabHostActivity{

	private TextView edTitle;
	private ImageButton btBack;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Filled only in prepare and null before that, so the position-based overrides below rely on
	 * prepare having run first.
	 */
	List<TabItem> mItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts on position 0, the 作业本 item.
		setCurrentTab(0);
		initView();
	}
	
	
	private void initView() {
		edTitle = (TextView) findViewById(R.id.edTitleText);
		edTitle.setText("作业");

		btBack = (ImageButton)findViewById(R.id.btBack);
		btBack.setOnClickListener(btBackClick);
	}
	
	View.OnClickListener btBackClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	@Override
	protected void prepare() {
		TabItem zuoyeben = new TabItem("作业本", R.drawable.zuoyeben, R.drawable.tab_item_bg, new Intent(this, Zuoyeben.class));
		TabItem yuotiji     = new TabItem("优题集", R.drawable.youcuotiji, R.drawable.tab_item_bg, new Intent(this, Youtiji.class));
		TabItem cuotiji     = new TabItem("错题集", R.drawable.icon_txfx, R.drawable.tab_item_bg, new Intent(this, Coutiji.class));	
		TabItem zzy     = new TabItem("做作业", R.drawable.zuozuoye, R.drawable.tab_item_bg, new Intent(this, Zuozuoye.class));	
		// The order of the add calls is the tab order, so reordering them moves the tabs, their
		// labels and the activities they open together.
		mItems = new ArrayList<TabItem>();
		mItems.add(zuoyeben);
		mItems.add(yuotiji);
		mItems.add(cuotiji);
		mItems.add(zzy);
		// Kept for getTop, which inflates the titles layout with it.
		mLayoutInflater = getLayoutInflater();
	}
	
	/**
	 * Left empty, so nothing about a tab is changed after it is built.
	 */
	@Override
	protected void updateTab(TabHost tabHost, String tabItemId) {
	}

	@Override
	protected void setTabItemTextView(TextView text, ImageView image, int position) {
		text.setPadding(3, 3, 3, 3);
		text.setText(mItems.get(position).getTitle());         
		image.setBackgroundResource(mItems.get(position).getIcon());		
			
	}
	
	@Override
	protected View getTop() {		
		return mLayoutInflater.inflate(R.layout.titles, null);
	}

	@Override
	protected String getTabItemId(int position) {
		// The tab id is the item's title, so ids are the Chinese labels, and two items with the
		// same title would share an id.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group 0, id 1, order 1. onOptionsItemSelected matches id 1 to open UserMsg for changing
		// the password.
		MenuItem userMsgMenuItem = menu.add(0, 1, 1, "修改密码");
		userMsgMenuItem.setIcon(R.drawable.icon_setting);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			break;
		default:
			// Any other id goes to the base class, and its answer is returned.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	
	
	
}
