/*
 * Builds a four-tab screen for one question on top of TabHostActivity. prepare() copies the
 * identifiers from the launching Intent into fields, forwards them to one Intent per tab, and
 * collects the tabs in mItems. The indexed callbacks below (title, id, Intent, count, header) all
 * read mItems or mLayoutInflater, so they depend on prepare() having run first. Tab ids are the
 * tab titles, which updateTab matches against TAB_NAMES to switch each tab between its hover and
 * normal icon. The options menu adds one item, which opens UserMsg.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.view.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个小题
 */
public class XiaotiMActivity extends TabHostActivity{
	/**
	 * 选项卡名称，也是选项卡的id(getTabItemId)，顺序与 mItems 相同
	 */
	private static final String[] TAB_NAMES = { "小题", "知识点", "题型", "知识块" };
	/**
	 * Read with Bundle.getInt, so it is 0 when the extra is missing.
	 */
	private int testh;//试题号
    private String ksh;
    private String kmhh;
    private String kmmc;
   private LayoutInflater mLayoutInflater;
   private List<TabItem> mItems;
   /**
    * These four values are copied only onto the fifth Intent, xxk5.
    */
   private String xjf,bjf,chengji,manfen;
   private String sqMc;

	@Override
	protected void prepare() {
		// Must run before the Intents are built, because they copy the fields it fills.
		initData();
		  // This local value is read straight from the launching Intent, and it is the one each
		  // tab Intent receives.
		  String sqMc = getIntent().getStringExtra("sqMc");
          // Each tab Intent gets the same ksh, kmmc, kmhh, sqMc and testh, so every tab activity
          // opens on the same question.
          Intent xxk1 = new Intent(this, XiaotTab1Activity.class);
          xxk1.putExtra("ksh", ksh);
          xxk1.putExtra("kmmc", kmmc);
          xxk1.putExtra("kmhh", kmhh);
          xxk1.putExtra("sqMc", sqMc);
          xxk1.putExtra("testh", testh);

          Intent xxk2 = new Intent(this, XiaotTab2Activity.class);
          xxk2.putExtra("ksh", ksh);
          xxk2.putExtra("kmmc", kmmc);
          xxk2.putExtra("kmhh", kmhh);
          xxk2.putExtra("sqMc", sqMc);
          xxk2.putExtra("testh", testh);
          
          Intent xxk3 = new Intent(this, XiaotTab3Activity.class);
          xxk3.putExtra("ksh", ksh);
          xxk3.putExtra("kmmc", kmmc);
          xxk3.putExtra("kmhh", kmhh);
          xxk3.putExtra("sqMc", sqMc);
          xxk3.putExtra("testh", testh);
          
          Intent xxk4 = new Intent(this, XiaotTab4Activity.class);
          xxk4.putExtra("ksh", ksh);
          xxk4.putExtra("kmmc", kmmc);
          xxk4.putExtra("kmhh", kmhh);
          xxk4.putExtra("sqMc", sqMc);
          xxk4.putExtra("testh", testh);
          
          Intent xxk5 = new Intent(this, XiaotTab5Activity.class);
          xxk5.putExtra("ksh", ksh);
          xxk5.putExtra("kmmc", kmmc);
          xxk5.putExtra("kmhh", kmhh);
          xxk5.putExtra("sqMc", sqMc);
          xxk5.putExtra("testh", testh);
          xxk5.putExtra("bjf", bjf);
          xxk5.putExtra("xjf", xjf);
          xxk5.putExtra("chengji", chengji);
          xxk5.putExtra("manfen", manfen);

          TabItem xxk_xt = new TabItem("小题", R.drawable.tab_fx_xt,
                  R.drawable.example_tab_item_bg, xxk1);
          TabItem xxk_zsd = new TabItem("知识点", R.drawable.tab_fx_zsd,
                  R.drawable.example_tab_item_bg, xxk2);
          TabItem xxk_tx = new TabItem("题型", R.drawable.tab_fx_tx,
                  R.drawable.example_tab_item_bg, xxk3);
          TabItem xxk_zsk = new TabItem("知识块",R.drawable.tab_fx_zsk,
                  R.drawable.example_tab_item_bg, xxk4);
          new TabItem("概况", R.drawable.analysis_icon,
                  R.drawable.example_tab_item_bg, xxk5);
          
          // List position is the tab index the base class asks for. The order 小题, 知识点, 题型, 知识块
          // must match TAB_NAMES and the indices used in updateTab, and it gives getTabItemCount a
          // value of 4.
          mItems=new ArrayList<TabItem>();
          mItems.add(xxk_xt);
          mItems.add(xxk_zsd);
          mItems.add(xxk_tx);
          mItems.add(xxk_zsk);

          mLayoutInflater = getLayoutInflater();
 		
	}
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState); 
	    	   // Index 0 is the 小题 tab, the first entry of mItems.
	    	   setCurrentTab(0);
	    	   
	           initView();
	           initViewData();
	           initListener();
	}
	    private void initViewData(){

	    }
	    
	    public void initView() {
	    	
	    }
	    public void initListener() {
	    	
		}
	    private void initData() {
	    		Bundle extras = getIntent().getExtras();
	    		// With no extras, every field keeps its default: null for strings and 0 for testh.
	    		if(extras!=null){
	    			testh=extras.getInt("testh");
	                ksh=extras.getString("ksh");
	                kmhh=extras.getString("kmhh");
	                kmmc=extras.getString("kmmc");
	                sqMc=extras.getString("sqMc");
	                xjf=extras.getString("xjf");
	                bjf=extras.getString("bjf");
	                chengji=extras.getString("chengji");
	                manfen=extras.getString("manfen");
	    		}
			
		}
	@Override
	protected void setTabItemTextView(TextView textView, ImageView iconView,
			int idx) {
		 textView.setPadding(3, 0, 3, 0);
		 textView.setText(mItems.get(idx).getTitle());
	        iconView.setBackgroundResource(mItems.get(idx).getIcon());
	}
	
	@Override
	protected String getTabItemId(int idx) {		
		// The title doubles as the tab id. A title change here needs the same change in TAB_NAMES,
		// or updateTab stops matching.
		return mItems.get(idx).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int idx) {
		return mItems.get(idx).getIntent();
	}
	@Override
	protected int getTabItemCount() {
		return this.mItems.size();
	}
	@Override
	protected View getTop() {
		return mLayoutInflater.inflate(R.layout.xy_top, null);
	}
	
	//选项菜单	
	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {		
		super.onCreateOptionsMenu(menu);		
		// Item id 1 is the value handled by case 1 in onOptionsItemSelected.
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);		
		return true;	
	}
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {		
		boolean result = true;		
		switch (item.getItemId()) {				
			case 1:				
				Intent userMsgIntent = new Intent(XiaotiMActivity.this,UserMsg.class);							
				startActivity(userMsgIntent);				
				break;			
			default:				
				// Items other than id 1 go to the superclass, and its result is returned.
				result=super.onOptionsItemSelected(item);				
				break;			
		}		
		return result;	
	}
	@Override
	protected void updateTab(TabHost tabHost, String tabId) {//选中时候的图标
		 // Each call passes one tab's name and index, the selected tabId, then that tab's hover
		 // and normal drawables, in the same order as mItems.
		 setTag(TAB_NAMES[0], 0, tabId, R.drawable.tab_fx_xt_hover,R.drawable.tab_fx_xt);        
		 setTag(TAB_NAMES[1], 1, tabId, R.drawable.tab_fx_zsd_hover,R.drawable.tab_fx_zsd);
		 setTag(TAB_NAMES[2], 2, tabId, R.drawable.tab_fx_tx_hover,R.drawable.tab_fx_tx);  
		 setTag(TAB_NAMES[3], 3, tabId, R.drawable.tab_fx_zsk_hover,R.drawable.tab_fx_zsk);  
	}
}
