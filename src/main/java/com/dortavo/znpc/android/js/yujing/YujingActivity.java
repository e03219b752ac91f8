/*
 * Shows a placeholder screen whose only content is the fixed text 敬请期待, plus a single options-menu
 * entry that opens UserMsg.
 */
package com.dortavo.znpc.android.js.yujing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.UserMsg;

public class YujingActivity extends Activity{
	private TextView edYj;
	 @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        // The layout must be set before findViewById, or the lookup returns null and setText
	        // throws.
	        setContentView(R.layout.js_yujing_main);
	        edYj=(TextView)findViewById(R.id.ed_js_yujing);
	        edYj.setText("敬请期待");
	 }
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	super.onCreateOptionsMenu(menu);
	    	// Its id equals Menu.FIRST, the one case that starts UserMsg; every other id falls
	    	// through to the superclass.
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
}
