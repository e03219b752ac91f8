/*
 * Hosts the academic-warning screen as five tabs on top of TabHostActivity, each tab launching its
 * own activity by Intent. prepare fills mItems in tab order. The overridden callbacks for title,
 * icon, id, intent and count all look up entries by position in that list, so they depend on
 * prepare having run first. onCreate selects the first tab, sets the bar title and wires the back
 * button. The options menu adds one entry that opens UserMsg.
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

public class YuJingMActivity extends TabHostActivity {
	private TextView edTitle;
	private ImageButton btBack;
	private List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;
	/**
	 * Static, so one value is shared by all instances and can be read through getKmh without an
	 * instance.
	 */
	static String kmh;

	@Override
	protected void prepare() {
			
		TabItem all = new TabItem("所有", R.drawable.tab_suoyou,
				R.drawable.example_tab_item_bg, new Intent(this, YJTab1AllActivity.class));
		TabItem kmcj = new TabItem("科目成绩", R.drawable.tab_kemuchengji,
				R.drawable.example_tab_item_bg, new Intent(this, YJTab2KMActivity.class));
		TabItem zsd = new TabItem("知识点", R.drawable.tab_zhishidian,
				R.drawable.example_tab_item_bg, new Intent(this, YJTab3ZSDActivity.class));
		TabItem linjie = new TabItem("临界", R.drawable.tab_linjie,
				R.drawable.example_tab_item_bg, new Intent(this, YJTab4LJActivity.class));
		TabItem bojiao = new TabItem("跛脚", R.drawable.tab_bojiao,
				R.drawable.example_tab_item_bg, new Intent(this, YJTab5BJActivity.class));
		
		// The order of the adds fixes tab positions 0 to 4, which every position-based callback
		// below relies on.
		mItems = new ArrayList<TabItem>();
		mItems.add(all);
		mItems.add(kmcj);
		mItems.add(zsd);
		mItems.add(linjie);
		mItems.add(bojiao);
		
		mLayoutInflater = getLayoutInflater();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Position 0 is the 所有 tab, the first one added in prepare.
		setCurrentTab(0);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("学业预警");
		
		btBack = (ImageButton) findViewById(R.id.xsjz_back);	
		btBack.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// The top-bar back button behaves exactly like the system back key.
						onBackPressed();
					}
		});
	}
	public static String getKmh() {
		return kmh;
	}

	protected void updateTab(TabHost tabHost, String tabId) {
	
	}

	@Override
	protected void setTabItemTextView(TextView textView,ImageView imageView, int position) {
		// Each tab's label and icon come from the TabItem at the same position in mItems.
		textView.setPadding(3,3,3,3);
		textView.setText(mItems.get(position).getTitle());
		imageView.setBackgroundResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		// The title doubles as the tab id, so the five titles must stay distinct for the tabs to
		// be told apart.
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
		// Inflates a new top view on every call, with no parent attached.
		return mLayoutInflater.inflate(R.layout.xy_top, null);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int base = Menu.FIRST;
		// The item's id is Menu.FIRST, the value onOptionsItemSelected matches to open UserMsg.
		MenuItem item1 = menu.add(0, base, base, "修改密码");
			item1.setIcon(R.drawable.icon_setting);
		return true;	
	}
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		case Menu.FIRST:
		{
			Intent setIntent = new Intent(this, UserMsg.class);
			startActivity(setIntent);
			return true;
		}
        default:
            // Any other menu id falls through to the default handling.
            return super.onOptionsItemSelected(item);
	    }
	}
}
