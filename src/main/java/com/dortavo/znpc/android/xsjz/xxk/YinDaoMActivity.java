/*
 * Builds the 学业引导 screen as a two-tab host whose tabs open YinDaoJdActivity and
 * YinDaoBjdcActivity. prepare fills mItems, and the tab callbacks below (title, icon, id, intent,
 * count) all read that list by position, so list order is tab order. onCreate selects the first
 * tab, sets the header title and makes the back button open JzMainActivity. The options menu adds
 * one item that opens UserMsg.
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
import com.dortavo.znpc.android.xsjz.JzMainActivity;

import java.util.ArrayList;
import java.util.List;

/**学业引导*/
public class YinDaoMActivity extends TabHostActivity {
	
	/**
	 * Tab descriptors indexed by tab position. The field is null until prepare runs, so the
	 * getTabItem* callbacks would throw if they ran before it.
	 */
	List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;
	private TextView edTitle;
	private ImageButton btBack;
	@Override
	protected void prepare() {
		TabItem bjdc = new TabItem("补救督促",
				R.drawable.tab_bujiutisheng, R.drawable.example_tab_item_bg,
				new Intent(this, YinDaoBjdcActivity.class));
		TabItem lxjd = new TabItem("练习监督",
				R.drawable.tab_woderenwu, R.drawable.example_tab_item_bg,
				new Intent(this, YinDaoJdActivity.class));
		
		// 练习监督 is added first, so it sits at position 0 and is the tab that setCurrentTab(0)
		// selects.
		mItems=new ArrayList<TabItem>();
		mItems.add(lxjd);
		mItems.add(bjdc);
		mLayoutInflater = this.getLayoutInflater();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCurrentTab(0);
		edTitle=(TextView)findViewById(R.id.xsjz_center);
	    edTitle.setText("学业引导");
	    
	    btBack=(ImageButton) findViewById(R.id.xsjz_back);
	    btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(YinDaoMActivity.this,JzMainActivity.class));
				YinDaoMActivity.this.finish();
			}
		});
	}

	@Override
	protected void setTabItemTextView(TextView view, ImageView imageview,
			int position) {
		view.setPadding(3, 3, 3, 3);
		view.setText(mItems.get(position).getTitle());
		imageview.setBackgroundResource(mItems.get(position).getIcon());
	}

	@Override
	protected String getTabItemId(int position) {
		// The title doubles as the tab id, so titles must be distinct for the tabs to be told
		// apart.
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
	 public boolean onCreateOptionsMenu(Menu menu) {
	   super.onCreateOptionsMenu(menu);
	   // Menu.FIRST is the id that onOptionsItemSelected matches to open the settings screen.
	   menu.add(Menu.NONE, Menu.FIRST, 1, "修改密码").setIcon(R.drawable.icon_setting);
	   return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	   boolean retval = true;
	   switch (item.getItemId()) {
	     case Menu.FIRST:
	    	// 设置界面
	    	 Intent intent = new Intent(YinDaoMActivity.this,UserMsg.class);
	    	 startActivity(intent);
	      break;
	     default:
	       // Ids other than Menu.FIRST go to the superclass, and its result is returned unchanged.
	       retval = super.onOptionsItemSelected(item);
	   }

	   return retval;
	 }

	@Override
	protected void updateTab(TabHost tabHost, String tabId) {
		
		
	}
	
}
