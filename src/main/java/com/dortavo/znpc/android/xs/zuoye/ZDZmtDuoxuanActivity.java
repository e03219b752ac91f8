/*
 * Lets the user edit a multiple-choice answer held as a string of option letters. The incoming
 * "zdda" extra preselects the boxes whose letter it contains. Closing rebuilds the string from the
 * checked boxes and returns it as the "zdda" result extra with ZuozuoyeZuoda.RESULT_CODE before
 * finishing.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.dortavo.znpc.android.R;

public class ZDZmtDuoxuanActivity extends Activity{

	/**
	 * Answer text made of letters A to G; it must be non-null, since indexOf is called on it
	 * directly.
	 */
	private String zdda;//作答答案
	private CheckBox checkbox1,checkbox2,checkbox3,checkbox4,checkbox5,checkbox6,checkbox7,checkbox8,checkbox9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmt_zuoda_duoxuan);
		zdda = getIntent().getStringExtra("zdda");
        // Fixed at 7, so the switch always takes case 7 and hides the eighth and ninth boxes; a
        // value n from 4 to 8 hides boxes n+1 onward, and anything else hides none.
        int dxNum = 7;
		
        checkbox1=(CheckBox)findViewById(R.id.checkbox1a);
        checkbox2=(CheckBox)findViewById(R.id.checkbox2b);

        checkbox3=(CheckBox)findViewById(R.id.checkbox3c);

        checkbox4=(CheckBox)findViewById(R.id.checkbox4d);

        checkbox5=(CheckBox)findViewById(R.id.checkbox5e);

        checkbox6=(CheckBox)findViewById(R.id.checkbox6f);

        checkbox7=(CheckBox)findViewById(R.id.checkbox7g);

        checkbox8=(CheckBox)findViewById(R.id.checkbox8h);

        checkbox9=(CheckBox)findViewById(R.id.checkbox9i);

		switch (dxNum) {
		case 4:
			checkbox5.setVisibility(View.GONE);
			checkbox6.setVisibility(View.GONE);
			checkbox7.setVisibility(View.GONE);
			checkbox8.setVisibility(View.GONE);
			checkbox9.setVisibility(View.GONE);
			break;
		case 5:
			checkbox6.setVisibility(View.GONE);
			checkbox7.setVisibility(View.GONE);
			checkbox8.setVisibility(View.GONE);
			checkbox9.setVisibility(View.GONE);
			break;
		case 6:
			checkbox7.setVisibility(View.GONE);
			checkbox8.setVisibility(View.GONE);
			checkbox9.setVisibility(View.GONE);
			break;
		case 7:
			checkbox8.setVisibility(View.GONE);
			checkbox9.setVisibility(View.GONE);
			break;
		case 8:
			checkbox9.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		// A containment test, so order and repeats in zdda do not matter: "CA" checks the A and C
		// boxes.
		if(zdda.indexOf('A')>-1){
			checkbox1.setChecked(true);
		}
		if(zdda.indexOf('B')>-1){
			checkbox2.setChecked(true);
		}
		if(zdda.indexOf('C')>-1){
			checkbox3.setChecked(true);
		}
		if(zdda.indexOf('D')>-1){
			checkbox4.setChecked(true);
		}
		if(zdda.indexOf('E')>-1){
			checkbox5.setChecked(true);
		}
		if(zdda.indexOf('F')>-1){
			checkbox6.setChecked(true);
		}
		if(zdda.indexOf('G')>-1){
			checkbox7.setChecked(true);
		}
		
		
		
		Button bu=(Button)findViewById(R.id.bt_guanbi);
		bu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Letters are appended in box order, not click order, so checking C then A gives
				// "AC"; only the first seven boxes are read, and none checked returns an empty
				// string.
				StringBuilder daan = new StringBuilder();
				if(checkbox1.isChecked()){
					daan.append("A");
				}
				if(checkbox2.isChecked()){
					daan.append("B");
				}
				if(checkbox3.isChecked()){
					daan.append("C");
				}
				if(checkbox4.isChecked()){
					daan.append("D");
				}
				if(checkbox5.isChecked()){
					daan.append("E");
				}
				if(checkbox6.isChecked()){
					daan.append("F");
				}
				if(checkbox7.isChecked()){
					daan.append("G");
				}
				zdda = daan.toString();
				Intent i = new Intent();
				i.putExtra("zdda",zdda);
				Log.v("logcat", "zdda="+zdda);
				setResult(ZuozuoyeZuoda.RESULT_CODE,i);
				ZDZmtDuoxuanActivity.this.finish();
			}
		});
	}
	
}
