/*
 * Shows one lesson's dictation words for spoken playback and lets the user step between lessons.
 * initData reads the lesson list, current index and subject from the launching Intent and applies
 * saved playback settings over the values inherited from TtsActivity. It then starts GetKwsc,
 * which fetches the current lesson's words in the background and hands them to the base class.
 * Previous and Next move position, stop playback and refetch. The result button forwards the
 * current word list to HdjgActivity.
 */
package com.dortavo.znpc.android.txzs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znts.txzs.client.service.Tx_kwscService;
import com.dortavo.znts.txzs.shared.model.Tx_Jckw;
import com.dortavo.znts.txzs.shared.model.Tx_kwsc;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 听写助手，课文朗读
 */
public class TxActivity extends TtsActivity{
	private List<Tx_Jckw> kwList;
	private int position;
	private String kmh;
	private String kwh;
	private String kwmc;
	private ImageButton btnBack;
	private TextView edTitle;
	private TextView tvTitle;
	private TextView tvJxOrFy;
	private TextView tvPyOrYb;
	private List<Tx_kwsc> kwscs;
	
	/**
	 * The Intent must carry a kwList containing a valid index "position", because both are read
	 * further down.
	 */
	private void initData(){
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bl = intent.getExtras();
			if(bl!=null){
				position = bl.getInt("position");
				kwList = (List<Tx_Jckw>) bl.getSerializable("kwList");
				kmh = bl.getString("kmh");
			}
		}
		SharedPreferences sharedPreferences = getSharedPreferences("txsz_info", Context.MODE_PRIVATE);
		String ldcs = sharedPreferences.getString("ldcs", "");
		String jgsj = sharedPreferences.getString("jgsj", "");
		String cdjgsj = sharedPreferences.getString("cdjgsj", "");
		String ldfs = sharedPreferences.getString("ldfs", "");
		// Saved settings are applied only when ldcs, jgsj and ldfs are all non-empty; otherwise
		// the inherited defaults stay. cdjgsj is optional within that case.
		if(!ldcs.equals("") && !jgsj.equals("") && !ldfs.equals("")){
			readCount = Integer.parseInt(ldcs);
			// The stored value is multiplied by 1000, so a saved "3" gives an interval of 3000.
			interval = Integer.parseInt(jgsj)*1000;
			if(!cdjgsj.equals("")){
				reReadInterval = Integer.parseInt(cdjgsj)*1000;
			}
			// "sx" sets sequential order and "sj" sets random order; any other value leaves
			// isSeqCc unchanged.
			if(ldfs.equals("sx")){
				isSeqCc = true;
			}else if(ldfs.equals("sj")){
				isSeqCc = false;
			}
		}
		kwmc = kwList.get(position).getKwmc();
		kwh = kwList.get(position).getId();
		// The word fetch for the starting lesson begins here, before initView has looked up any
		// views.
		new GetKwsc().start();
	}
	
	@Override
	protected void initView() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		//设置数据
		initData();
		setContentView(R.layout.jz_tx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		tvTitle = (TextView) findViewById(R.id.ed_jz_tx_bt);
		tvSc = (TextView) findViewById(R.id.ed_jz_tx_sc);
		tvPyzw = (TextView) findViewById(R.id.ed_jz_tx_py);
		tvJs = (TextView) findViewById(R.id.ed_jz_tx_js);
		tvPyOrYb = (TextView) findViewById(R.id.tv_jz_tx_py);
		tvJxOrFy = (TextView) findViewById(R.id.tv_jz_tx_jx);
		// Only subjects YWKMH and YYKMH relabel these two views; other values keep the layout's
		// text.
		if(kmh.equals(TxMainActivity.YWKMH)){
			tvPyOrYb.setText(R.string.py_);
			tvJxOrFy.setText(R.string.jx_);
		}else if (kmh.equals(TxMainActivity.YYKMH)) {
			tvPyOrYb.setText(R.string.fy_);
			tvJxOrFy.setText(R.string.yb_);
		}
		btPlay = (Button) findViewById(R.id.btn_jz_tx_ks);
		btPause = (Button) findViewById(R.id.btn_jz_tx_zthf);
		btPause.setEnabled(false);
		btStop = (Button) findViewById(R.id.btn_jz_tx_tz);
		btStop.setEnabled(false);
		btResult = (Button) findViewById(R.id.btn_jz_tx_hdjg);
		btResult.setEnabled(false);
		btLast = (Button) findViewById(R.id.btn_jz_tx_syk);
		btNext = (Button) findViewById(R.id.btn_jz_tx_xyk);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		initViewData();
	}
	private void initViewData(){
		btResult.setOnClickListener(this);
		btLast.setOnClickListener(this);
		btNext.setOnClickListener(this);
		edTitle.setText("听写助手");
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own buttons first. The branches below add lesson navigation
		// and result checking on top of that.
		super.onClick(v);
		if(v==btResult){
			if(kwscs!=null && !kwscs.isEmpty()){
				Intent intent = new Intent(this,HdjgActivity.class);
				intent.putExtra("kwscList", (Serializable)kwscs);
				intent.putExtra("kwmc", kwmc);
				intent.putExtra("kwh", kwh);
				intent.putExtra("kmh", kmh);
				startActivity(intent);
			}else{
				DialogUtils.showShortToast(this, "该课文没有生词,无须核对结果！");
			}
		}else if(v==btLast){
			// Switching lessons sets the base playback flags to stopped and re-enables Play before
			// the new word list arrives.
			isStop = true;
			btPlay.setEnabled(true);
			isPlay = false;
			isPause = false;
			if(position<=0){
				DialogUtils.showShortToast(this, "已经是第一篇课文了");
			}else{
				position--;
				kwmc = kwList.get(position).getKwmc();
				kwh = kwList.get(position).getId();
				new GetKwsc().start();
			}
		}else if(v==btNext){
			isStop = true;
			btPlay.setEnabled(true);
			isPlay = false;
			isPause = false;
			// The last valid index is size-1, so with 5 lessons, position 4 shows the toast
			// instead of moving on.
			if(position>=(kwList.size()-1)){
				DialogUtils.showShortToast(this, "已经是最后一篇课文了");
			}else{
				position++;
				kwmc = kwList.get(position).getKwmc();
				kwh = kwList.get(position).getId();
				new GetKwsc().start();
			}
		}else if(v.equals(btPlay)){
			btPause.setEnabled(true);
			btStop.setEnabled(true);
		}
	}
	/**
	 * Loads the words for the lesson held in kwh when the task starts, then refreshes the title
	 * and the three word views.
	 */
	class GetKwsc extends ProgressExecutor<List<Tx_kwsc>>{

		public GetKwsc() {
			super(TxActivity.this);
		}

		@Override
		public List<Tx_kwsc> execute() throws Exception {
			return ClientFactory.createService(Tx_kwscService.class).getKwsc(kwh);
		}

		@Override
		public void doResult(List<Tx_kwsc> t) {
			tvTitle.setText("课文【"+kwmc+"】");
			// kwscs is reset to an empty list first, so an empty or null result makes the result
			// button show its no-words toast.
			kwscs = new ArrayList<Tx_kwsc>();
			if (t!=null && !t.isEmpty()) {
				tvSc.setText("准备开始听写");
				tvPyzw.setText("准备开始听写");
				tvJs.setText("准备开始听写");
				setKwscList(t);
				// kwscs takes the base class's randomKwscList after setKwscList has received the
				// fetched words.
				kwscs = randomKwscList;
			}else{
				tvSc.setText("");
				tvPyzw.setText("");
				tvJs.setText("");
				DialogUtils.showShortToast(TxActivity.this, "没有找到听写的单词，请重试！");
			}
		}
		
	}
}
