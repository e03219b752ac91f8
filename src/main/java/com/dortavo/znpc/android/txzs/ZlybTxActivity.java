/*
 * Plays a dictation over one text's list of entries, taking the list, kwmc, kwh and kmh from the
 * intent, and builds its screen inside the initView override it provides to TtsActivity. That
 * override binds its own views and the tvSc, tvPyzw, tvJs and bt* fields inherited from
 * TtsActivity, then calls initData and initViewData in that order. initData copies the list into
 * hdjgscList, shows the first entry and hands the list to setKwscList. onClick lets TtsActivity
 * handle the click first. The result button then opens HdjgActivity with the copied list and the
 * three strings, and the play button enables pause and stop.
 */
package com.dortavo.znpc.android.txzs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znts.txzs.shared.model.Tx_kwsc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZlybTxActivity extends  TtsActivity {

	private ImageButton btnBack;
	private TextView edTitle;
	/**
	 * Separate list holding the same entries as cwscList; this is the list sent to HdjgActivity.
	 */
	private List<Tx_kwsc> hdjgscList;
	private List<Tx_kwsc> cwscList;
	private String kwmc;
	private String kwh;
	private String kmh;
	private TextView tvPyOrFy;
	private TextView tvJxOrYb;
	private TextView tvTitle;
	@Override
	protected void initView() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jz_tx_zlyb);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		tvTitle = (TextView) findViewById(R.id.ed_jz_tx_zlyb_bt);
		tvSc = (TextView) findViewById(R.id.ed_jz_tx_zlyb_sc);
		tvPyzw = (TextView) findViewById(R.id.ed_jz_tx_zlyb_py);
		tvJs = (TextView) findViewById(R.id.ed_jz_tx_zlyb_js);
		tvPyOrFy = (TextView) findViewById(R.id.ed_jz_tx_zlyb_py_or_fy);
		tvJxOrYb = (TextView) findViewById(R.id.ed_jz_tx_zlyb_jx_or_yb);
		btPlay = (Button) findViewById(R.id.btn_jz_tx_zlyb_ks);
		btPause = (Button) findViewById(R.id.btn_jz_tx_zlyb_zthf);
		btStop = (Button) findViewById(R.id.btn_jz_tx_zlyb_tz);
		// Pause and stop stay disabled until play is clicked in onClick.
		btPause.setEnabled(false);
		btStop.setEnabled(false);
		btResult = (Button) findViewById(R.id.btn_jz_tx_zlyb_hdjg);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		// initData needs the views bound above, and initViewData reads the kmh that initData sets.
		initData();
		initViewData();
	}
	
	private void initData() {
		Intent intent = ZlybTxActivity.this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				cwscList = (List<Tx_kwsc>) bundle.getSerializable("cwscList");
				kwmc = bundle.getString("kwmc");
				kwh = bundle.getString("kwh");
				kmh = bundle.getString("kmh");
			}
		}
		// Copies the entries into a new ArrayList, so adding or removing items in one list does
		// not change the other; the entry objects themselves are shared.
		hdjgscList=new ArrayList<Tx_kwsc>();
		for(Tx_kwsc sc : cwscList){
			hdjgscList.add(sc);
		}
		tvTitle.setText("课文【"+kwmc+"】");
		// The first entry is shown before playback starts, so cwscList needs at least one element.
		tvSc.setText(cwscList.get(0).getSc());
		tvPyzw.setText(cwscList.get(0).getPyzw());
		tvJs.setText(cwscList.get(0).getJs());
		setKwscList(cwscList);
	}

	private void initViewData(){
		btResult.setOnClickListener(this);
		// 设置标题和返回按钮事件
		edTitle.setText("再次听写");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZlybTxActivity.this.finish();

			}
		});
		// kmh must be non-null. Only YWKMH and YYKMH change the labels; any other value keeps the
		// layout's text.
		if(kmh.equals(TxMainActivity.YWKMH)){
			tvPyOrFy.setText(R.string.py_);
			tvJxOrYb.setText(R.string.jx_);
		}else if(kmh.equals(TxMainActivity.YYKMH)){
			tvPyOrFy.setText(R.string.fy_);
			tvJxOrYb.setText(R.string.yb_);
		}
	}
	
	@Override
	public void onClick(View v) {
		// TtsActivity's handling of the same click runs before the branches below.
		super.onClick(v);
		if (v == btResult) {
			Intent hdjgIntent=new Intent(ZlybTxActivity.this,HdjgActivity.class);
			// The cast selects the Serializable overload of putExtra; ArrayList implements
			// Serializable.
			hdjgIntent.putExtra("kwscList", (Serializable)(hdjgscList));
			hdjgIntent.putExtra("kwmc", kwmc);
			hdjgIntent.putExtra("kwh", kwh);
			hdjgIntent.putExtra("kmh", kmh);
			startActivity(hdjgIntent);
		}else if(v.equals(btPlay)){
			btPause.setEnabled(true);
			btStop.setEnabled(true);
		}

	}
	
}
