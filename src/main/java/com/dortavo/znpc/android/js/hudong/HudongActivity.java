/*
 * Shows the js_hudong_main layout and adds a single options-menu entry with id 1; choosing it
 * starts the UserMsg activity, while any other menu item is passed on to the base Activity
 * handling.
 */
package com.dortavo.znpc.android.js.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.UserMsg;

public class HudongActivity  extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_hudong_main);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group 0, item id 1, order 1; the id must stay equal to case 1 in onOptionsItemSelected
		// or the entry does nothing.
		menu.add(0,1,1,"修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch(item.getItemId()){
		case 1:
			Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			res = true;
			break;
		default:
			// Ids this class does not add go to the base class, and its result becomes the return
			// value.
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}
}
