/*
 * Detail screen for one entry of a list passed in by the caller, with back, previous and next
 * buttons. initData takes the list, start index and type from the intent extras, and initViewData
 * titles the screen from type and shows the starting entry. onClick moves position within the list
 * and redraws through SetYtxx, which fills the score labels and loads the entry's image HTML into
 * the WebView.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszymx;

import eb.android.DialogUtils;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.List;

public class Ytjxx extends Activity implements View.OnClickListener{

	private ImageButton btnBack;
	private Button btnLast,btnNext;
	private TextView edTitle, tvTth, tvCj, tvBjf;
	private WebView wbYt;
	private List<Zy_Xszymx> zymxsList;
	private Zy_Xszymx zymx;
	private int position,type;
	
	
	/**
	 * Passed to loadDataWithBaseURL, which treats the string it loads as page content rather than
	 * a link.
	 */
	private String MIMETYPE = "text/html"; 
	private String ENCODING = "utf-8"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The custom title feature must be requested before setContentView, and its layout set
	    // after it.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.xs_zuoye_youtiji_ytjxx);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.xy_top);
	    
	    initData();
		initView();
		initViewData();
	}
	
	private void initData(){
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bl = intent.getExtras();
			if(bl !=null){
				// The list arrives as a Serializable extra; initViewData indexes it at position
				// without a check, so callers must pass both.
				zymxsList = (List<Zy_Xszymx>) bl.get("zymxsList");
				position = bl.getInt("position");
			    type = bl.getInt("type");
			}				
		}
	}
	
	private void initView(){
		edTitle = (TextView)findViewById(R.id.xsjz_center);
		btnBack = (ImageButton)findViewById(R.id.xsjz_back);
		tvTth = (TextView)findViewById(R.id.tv_xs_zuoye_youtiji_ytjxx_tth);
		tvCj = (TextView)findViewById(R.id.tv_xs_zuoye_youtiji_ytjxx_cj);
		tvBjf = (TextView)findViewById(R.id.tv_xs_zuoye_youtiji_ytjxx_bjf);
		btnLast = (Button)findViewById(R.id.btn_xs_zuoye_youtiji_ytjxx_last);
		btnNext = (Button)findViewById(R.id.btn_xs_zuoye_youtiji_ytjxx_next);
		wbYt = (WebView)findViewById(R.id.wv_xs_zuoye_youtiji_ytjxx);
	}
	
	private void initViewData(){
		// Youtiji sends type 1; 0 gives the 错题 title, and any other value leaves the title as laid
		// out.
		if(type ==1){
			edTitle.setText("优题详细");
		}else if(type ==0){
			edTitle.setText("错题详细");
		}
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ytjxx.this.finish();
			}
		});
		
		btnLast.setOnClickListener(Ytjxx.this);
		btnNext.setOnClickListener(Ytjxx.this);
		
		zymx = zymxsList.get(position);
		SetYtxx(zymx);
		
	}
	
	private void SetYtxx(Zy_Xszymx zymx){
		tvCj.setText("得分："+zymx.getCj());
		// Any failure, such as a null bjf, shows 0.0; otherwise the value is rounded to two
		// decimals, so 85.333 shows as 85.33.
		try{
			Double dou = Double.parseDouble(zymx.getBjf().toString());
			dou = (double) (Math.round(dou*100))/100;
			tvBjf.setText("班均分："+dou);	
		}catch(Exception e){
			tvBjf.setText("班均分："+"0.0");	
		}	
		
		tvTth.setText(zymx.getTth());
		
		String url = zymx.getImgpath();
		url = AppMethod.replaceHtmlImageURL(url);
		
		// res.do references are rewritten to the app server URL and signed with the user's token;
		// if signing throws, the unsigned form is kept.
		if (url.indexOf("res.do") != -1) {
			url = url.replace("res.do", ParamProviderFactory
					.getParamProvider().getAppURL()
					+ "/res.do");
			try {
				url = Utils.genSsoUrl(url, ClientLoginUser.getClientUser()
						.getUser().getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The rewritten string is loaded as HTML content with an empty base URL.
		wbYt.loadDataWithBaseURL("", url, MIMETYPE, ENCODING, "");		

		wbYt.getSettings().setSupportZoom(true);
		wbYt.getSettings().setBuiltInZoomControls(true);
		wbYt.getSettings().setUseWideViewPort(true);
	}
	
	@Override
	public void onClick(View v) {
		// position stays within 0..size-1: with three entries, next at index 2 or previous at 0
		// only shows a toast.
		if(v == btnLast){
			if(position > 0){
				position--;
				zymx = zymxsList.get(position);
				SetYtxx(zymx);
			}else{
				DialogUtils.showShortToast(Ytjxx.this, "没有上一题了");
				return;
			}
		}else if(v == btnNext){
			if(position < zymxsList.size()-1){
				position++;
				zymx = zymxsList.get(position);
				SetYtxx(zymx);
			}else{
				DialogUtils.showShortToast(Ytjxx.this, "没有下一题了");
				return;
			}
		}
	}

}
