/*
 * Shows the tiku_tab_main layout with its edTikuMain text set to 查看预习结果; initView runs after
 * setContentView so the view can be found.
 */
package com.dortavo.znpc.android.js.yuxi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

public class CkyxjgTab extends Activity {

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.tiku_tab_main);
	        initView();
	    }
	 protected void initView()
	 {
		 TextView tiukuMain=(TextView)findViewById(R.id.edTikuMain);
		 tiukuMain.setText("查看预习结果");
	 }
}
