/*
 * Shows one forum topic in full, from the map that the topic list puts in the "row" extra.
 * initData runs first because both initView and initViewData read row, for the title and the six
 * text fields.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.Map;

public class ZhutineirongActivity extends Activity {
	private TextView tvZt,tvNr,tvFtr,tvFtsj,tvHfr,tvHfsj;
	private Map<String, Object> row;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initData();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ztnr);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		initView();
		initViewData();
	}

	private void initData() {
		if (getIntent() != null) {
			Bundle bl = getIntent().getExtras();
			if (bl != null) {
				row =  (Map<String, Object>) bl.get("row");
			}
		}
	}
	private void initView() {
		tvZt=(TextView) findViewById(R.id.tv_ztnr_item_zt);
		tvNr=(TextView) findViewById(R.id.tv_ztnr_item_nr);
		tvFtr=(TextView) findViewById(R.id.tv_ztnr_item_ftr);
		tvFtsj=(TextView) findViewById(R.id.tv_ztnr_item_ftsj);
		tvHfr=(TextView) findViewById(R.id.tv_ztnr_item_hfr);
		tvHfsj=(TextView) findViewById(R.id.tv_ztnr_item_hfsj);
		
		TextView edTitle=(TextView) findViewById(R.id.xsjz_center);
		// The subject is joined with "", so a missing subject shows as "null" in the title.
		edTitle.setText(""+row.get("subject"));
		ImageButton btTkRight=(ImageButton) findViewById(R.id.xsjz_back);
		btTkRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	private void initViewData() {
		tvZt.setText("主题："+row.get("subject"));
		if(row.get("content")!=null){
			tvNr.setText("内容："+row.get("content"));
		}else {
			tvNr.setText("无");
		}
		// Author and creation time have no fallback, so absent values appear as the text "null".
		// Content, reply name and reply time get a placeholder or blank text instead.
		tvFtr.setText("发帖人："+row.get("authorname"));
		tvFtsj.setText("发帖时间："+row.get("createtime"));
		if(row.get("replyname")!=null){
			tvHfr.setText("回复人："+row.get("replyname"));
		}else{
			// Left blank rather than given a placeholder, so the line stays empty when no reply
			// name is present.
			tvHfr.setText("");
		}
		if(row.get("modifiedtime")!=null){
			tvHfsj.setText("回复时间："+row.get("modifiedtime"));
		}else{
			tvHfsj.setText("");
		}
	}
}
