/*
 * Builds a home screen from the main_js layout: a header image stretched to the width reported by
 * ZnpcApplication, and five buttons, four of them paired with a label. onCreate runs its steps in
 * a fixed order, because initRight and initViewData use the fields that initView assigns. Each
 * button and label pair is set to GONE when its LoginUser check fails. Every button sends its
 * clicks to the activity's onClick, which only writes a log line.
 */
package com.dortavo.znpc.android.js;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.MainActivity;

public class JsMainActivity extends MainActivity implements View.OnClickListener {
	private Button btFx,btZy,btCtj,btHd;
	private Button btZz,btWebHelp; 
	private TextView tvFx,tvZy,tvCtj,tvHd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_js);
		initView();
		initRight();
		initViewData();
		
	}
	
	/**
	 * Binds the views.
	 */
	private void initView(){
		LinearLayout js_pic = (LinearLayout)findViewById(R.id.img_js_main);
		js_pic.setBackgroundResource(R.drawable.js_index_pic);
		ZnpcApplication application = new ZnpcApplication();
		js_pic.getLayoutParams().width = application.getWidth();
		// The header is 30% as tall as it is wide; a width of 1080 gives 324 after the cast
		// truncates.
		js_pic.getLayoutParams().height = (int) (application.getWidth() * 0.3);
		btFx = (Button) findViewById(R.id.bt_js_fx);
		btZy = (Button)findViewById(R.id.bt_js_zy);
		btCtj = (Button)findViewById(R.id.bt_js_ctj);
		btHd = (Button)findViewById(R.id.bt_js_hd);
		btZz = (Button)findViewById(R.id.bt_js_zz);
		
		tvFx = (TextView)findViewById(R.id.tv_js_fx);
		tvZy = (TextView)findViewById(R.id.tv_js_zy);
		tvCtj = (TextView)findViewById(R.id.tv_js_ctj);
		tvHd = (TextView)findViewById(R.id.tv_js_hd);
		
	}
	
	/**
	 * Hides the entries the logged-in user has no right to.
	 */
	private void initRight(){
		if(!LoginUser.hasFx()){
			btFx.setVisibility(View.GONE);
			tvFx.setVisibility(View.GONE);
		}
		if(!LoginUser.hasZy()){
			btZy.setVisibility(View.GONE);
			tvZy.setVisibility(View.GONE);
		}
		if(!LoginUser.hasHd()){
			btHd.setVisibility(View.GONE);
			tvHd.setVisibility(View.GONE);
		}
		// The ctj pair is hidden by the hasYj check.
		if(!LoginUser.hasYj()){
			btCtj.setVisibility(View.GONE);
			tvCtj.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initViewData(){
		btFx.setOnClickListener(this);
		btZy.setOnClickListener(this);
		btCtj.setOnClickListener(this);
		btHd.setOnClickListener(this);
		// btZz has no rights check, so it is always visible and always sends clicks to onClick.
		btZz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.i("TAG","onClick");
	}

}
