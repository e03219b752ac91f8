/*
 * Builds a two-tab screen on top of TabHostActivity. prepare fills mItems with the 审核 and 检索
 * entries, each pairing a title and icon with an Intent that starts ShTab or JsTab. The tab
 * overrides below read that list by index. onCreate selects the first tab and makes the title
 * bar's back button call onBackPressed, and the options menu adds one entry that opens UserMsg.
 */
package com.dortavo.znpc.android.js.tiku;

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

public class TikuActivity extends TabHostActivity {
	
    private TextView edTitle;
    private ImageButton btTkRight;
    /**
     * Filled by prepare. Every index-based override below reads it, so they throw
     * NullPointerException if called before prepare, and valid indexes run from 0 to size minus
     * one.
     */
    List<TabItem> mItems;
    private LayoutInflater mLayoutInflater;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Index 0 is the 审核 tab, since prepare adds it first.
    	this.setCurrentTab(0);
    	initView();
    }
    
	protected void initView()
    {
    	// The title text and back button ids must be present in the content built by
    	// super.onCreate; otherwise findViewById returns null and the next call throws.
    	edTitle=(TextView)findViewById(R.id.edTitleText);
    	edTitle.setText("题库");
    	btTkRight=(ImageButton)findViewById(R.id.btBack);
    	btTkRight.setOnClickListener(btTkRightClick);
    }
    View.OnClickListener btTkRightClick=new View.OnClickListener(){
		public void onClick(View arg0) {
			 TikuActivity.this.onBackPressed();
		}
    };
    @Override
    protected void setTabItemTextView(TextView textView, ImageView imageView, int position) {
        textView.setPadding(3, 3, 3, 3);
        // position indexes mItems, so position 1 gets the 检索 title and the icon_stjs drawable.
        textView.setText(mItems.get(position).getTitle());
        imageView.setBackgroundResource(mItems.get(position).getIcon());
    }
    @Override
    protected void prepare() {

    	TabItem shenhe = new TabItem("审核", R.drawable.icon_stsh, R.drawable.tab_item_bg, new Intent(this, ShTab.class));
    	TabItem jiansuo = new TabItem("检索", R.drawable.icon_stjs, R.drawable.tab_item_bg, new Intent(this, JsTab.class));

        mItems = new ArrayList<TabItem>();
        mItems.add(shenhe);
        mItems.add(jiansuo);
        mLayoutInflater = getLayoutInflater();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Menu.FIRST + 0 equals Menu.FIRST, the one case handled in onOptionsItemSelected;
    	// returning true lets the menu be shown.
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
	    		// Any other id is left to the superclass, and its result is returned.
	    		flag=super.onOptionsItemSelected(item);
	    }
		  return flag; 
    	}; 
    @Override
    protected View getTop() {
    	// Inflated with no parent, so the layout parameters on the XML root are not applied here.
    	return mLayoutInflater.inflate(R.layout.titles, null);
    }

	@Override
	protected String getTabItemId(int index) {
		// The tab title doubles as its identifier.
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
	class BtUserMsgListener implements View.OnClickListener{
		public void onClick(View arg0) {
			Intent intent=new Intent(TikuActivity.this,UserMsg.class);
			TikuActivity.this.startActivity(intent);
		}
		
	}
	}
