/*
 * Builds the 预习 two-tab screen on TabHostActivity. prepare fills mItems, and the tab overrides
 * read titles, icons and Intents from it by index. The 布置预习题 tab starts BuzhiTab and the 查看预习结果
 * tab starts ChaxunTab, both from the zuoye package. onCreate selects the first tab, sets the
 * title text and makes the back button call onBackPressed, and the options menu opens UserMsg.
 */
package com.dortavo.znpc.android.js.yuxi;

import android.annotation.SuppressLint;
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
import com.dortavo.znpc.android.js.zuoye.BuzhiTab;
import com.dortavo.znpc.android.js.zuoye.ChaxunTab;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.view.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

public class YuxiActivity extends TabHostActivity {
	private TextView edTitle;
private ImageButton btTkRight;
private LayoutInflater mLayoutInflater;
 /**
  * Null until prepare runs. getTabItemCount, getTabItemId, getTabItemIntent and setTabItemTextView
  * all index into it, from 0 to size minus one.
  */
 List<TabItem> mItems;

 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Index 0 is 布置预习题, the first item prepare adds.
	        this.setCurrentTab(0);
	        initView();
	    }
 /**
  * Silences the lint check on casting the found views. The ids must exist in the content built by
  * super.onCreate, or setText and setOnClickListener throw.
  */
 @SuppressLint("WrongViewCast")
 private void initView()
 {
	 edTitle=(TextView)findViewById(R.id.edTitleText);
	 edTitle.setText("预习");
	 btTkRight=(ImageButton)findViewById(R.id.btBack);
	 btTkRight.setOnClickListener(btTkRightClick);
 }
	@Override
		protected void prepare() {
 
				 TabItem buzhi = new TabItem("布置预习题", R.drawable.icon_home, R.drawable.tab_item_bg, new Intent(this, BuzhiTab.class));
	    		 TabItem chakan = new TabItem("查看预习结果", R.drawable.icon_selfinfo2, R.drawable.tab_item_bg, new Intent(this, ChaxunTab.class));
				mItems = new ArrayList<TabItem>();
				mItems.add(buzhi);
				mItems.add(chakan);
			mLayoutInflater = this.getLayoutInflater();
		}
 @Override
 protected void setTabItemTextView(TextView textView, ImageView imageView, int position) {
     textView.setPadding(3, 3, 3, 3);
     textView.setText(mItems.get(position).getTitle());
     imageView.setBackgroundResource(mItems.get(position).getIcon());
 }
	View.OnClickListener btTkRightClick=new View.OnClickListener() {
		
		public void onClick(View v) {
		  YuxiActivity.this.onBackPressed();
			
		}
	}; 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// The id equals Menu.FIRST, which onOptionsItemSelected matches to start UserMsg.
    	MenuItem item1=menu.add(Menu.NONE, Menu.FIRST + 0, 1, "修改密码");
    	item1.setIcon(R.drawable.icon_setting);
    	return true;
    }
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) { 
    	boolean flag=true;
    	switch (item.getItemId()) {
		  case Menu.FIRST:
			  Intent intent=new Intent(this,UserMsg.class);
			  this.startActivity(intent);
			  break;
	    	default:
	    		flag=super.onOptionsItemSelected(item);
	    }
		  return flag; 
    	}; 

	@Override
	protected View getTop() {
		// No parent is passed, so the root layout parameters in titles are not applied.
		return this.mLayoutInflater.inflate(R.layout.titles, null);
	}

	@Override
	protected String getTabItemId(int index) {
		return mItems.get(index).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int index) {
	 return mItems.get(index).getIntent();
	}

	@Override
	protected void updateTab(TabHost tabHost, String strTabTag) {
		
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

}
