/*
 * Builds the wrong-answer collection screen as a two-tab host, whose first tab lists questions
 * sorted by sub-question and whose second shows statistics, each tab starting its own activity.
 * mItems is built in prepare, and the count, id, intent and label callbacks all read it by
 * position, so the tab order follows the order items are added there. The title bar has a fixed
 * title and a back button, and a one-item options menu leads to the change-password screen.
 */
package com.dortavo.znpc.android.xsjz.xxk.ctj;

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

/**
 * 该类是错题集模块的主界面类
 * 
 */
public class XsjzCtjMain extends TabHostActivity {
	private List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;
	/**
	 * Id of the only options-menu item, Menu.FIRST plus 0.
	 */
	private static final int MENU_UPDATE = Menu.FIRST + 0;
	View.OnClickListener btTkRightClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens on the first tab, the sorting view, then wires the title bar.
		setCurrentTab(0);
		initView();
	}

	/** 初始化控件，以及相关事件 **/
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		tvTitle.setText("错题集");
		ImageButton btTkRight = (ImageButton) findViewById(R.id.btBack);
		// The back button just calls onBackPressed, so it behaves like the system back key.
		btTkRight.setOnClickListener(btTkRightClick);
	}

	/**
	 * 设置标记Item栏TextView
	 */
	@Override
	protected void setTabItemTextView(TextView textView, ImageView imv1,
			int position) {

		// Label and icon come from the TabItem at this position, with 3 px padding all round.
		textView.setPadding(3, 3, 3, 3);
		textView.setText(mItems.get(position).getTitle());
		imv1.setBackgroundResource(mItems.get(position).getIcon());

	}

	@Override
	protected void prepare() {
		TabItem ctjpx;
		TabItem ctjtj;
		ctjpx = new TabItem("按小题排序", R.drawable.icon_stfx,
				R.drawable.tab_item_bg, new Intent(this, XsjzCtjPxActivity.class));
		ctjtj = new TabItem("错题集统计", R.drawable.icon_txfx,
				R.drawable.tab_item_bg, new Intent(this, XsjzCtjTjActivity.class));
		// Items are added in tab order: position 0 is sorting and position 1 is statistics.
		mItems = new ArrayList<TabItem>();
		mItems.add(ctjpx);
		mItems.add(ctjtj);
		mLayoutInflater = this.getLayoutInflater();
	}

	@Override
	protected View getTop() {
		return mLayoutInflater.inflate(R.layout.titles, null);
	}

	@Override
	protected String getTabItemId(int position) {
		// Tab ids are the titles, so they must stay unique.
		return mItems.get(position).getTitle();
	}

	@Override
	protected void updateTab(TabHost tabHost, String tabId) {
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		// Gives 2 once prepare has run.
		return mItems.size();
	}

	class BtUserMsgListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Starts the user message screen, the same one the menu item opens.
			Intent intent = new Intent(XsjzCtjMain.this, UserMsg.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Registers the change-password item in group 0 with order 1.
		menu.add(0, MENU_UPDATE, 1, "修改密码").setIcon(R.drawable.icon_setting);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Handles only MENU_UPDATE; every other id is left to the superclass.
		case MENU_UPDATE:
			Intent intent = new Intent(XsjzCtjMain.this, UserMsg.class);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}
}
