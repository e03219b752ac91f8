/*
 * Shows one 小题 at a time from a list passed in by Intent: the score, the class average, the tth
 * text and an HTML body in a WebView. The user can step backward and forward through the list.
 * initData reads the list and starting index, initView binds the widgets, and initViewData shows
 * the entry at that index and wires the buttons. This order matters because the display needs both
 * the data and the views. position is the only navigation state; the two buttons move it by one
 * within the list bounds and redraw through SetXtxx.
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

import eb.android.DialogUtils;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.List;

public class Xtxx extends Activity implements View.OnClickListener{
    private TextView edTitle;
	private ImageButton btnBack;
	private int position;
	private TextView  tvTth,tvCj,tvBjf;
	private Button btnLast,btnNext;
	private WebView wbXt;
	/**
	 * Content type and encoding passed to loadDataWithBaseURL in SetXtxx.
	 */
	private String MIMETYPE = "text/html",ENCODING="utf-8";
	private XtxqModel xtxq;
	private List<XtxqModel> xtxqList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView; the xy_top layout is then set as
		// that title.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xs_zuoye_zuoyeben_xtxx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);

		initData();
		initView();
		initViewData();
	}

	private void initData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bl = intent.getExtras();
			if (bl != null) {
				// The extras must carry the list under "xtxqList" and the index under "position";
				// a missing index reads as 0.
				xtxqList = (List<XtxqModel>)bl.get("xtxqList");
				this.position = bl.getInt("position");
			}
		}
	}

	private void initView() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		tvTth = (TextView) findViewById(R.id.tv_xs_zuoye_zuoyeben_xtxx_tth);
		tvCj = (TextView) findViewById(R.id.tv_xs_zuoye_zuoyeben_xtxx_cj);
		tvBjf = (TextView) findViewById(R.id.tv_xs_zuoye_zuoyeben_xtxx_bjf);
		btnLast = (Button)this.findViewById(R.id.btn_xs_zuoye_zuoyeben_xtxx_last);
		btnNext = (Button)this.findViewById(R.id.btn_xs_zuoye_zuoyeben_xtxx_next);
		wbXt = (WebView) findViewById(R.id.wv_xs_zuoye_zuoyeben_xtxx);
		
	}

	private void initViewData() {
		// Needs initData to have found the list, and position must be a valid index in it.
		xtxq = xtxqList.get(position);
		SetXtxx(xtxq);
		edTitle.setText("小题详细");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Xtxx.this.finish();
			}
		});
		btnLast.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

    //按键监听事件
	@Override
	public void onClick(View v) {
	    if(v==btnLast){
	    	if(position>0){
		    	position--;
		    	xtxq = xtxqList.get(position);
				SetXtxx(xtxq);
	    	}else{
	    		DialogUtils.showShortToast(this, "没有上一题了");
	    	}
	    }else if(v==btnNext){
	    	// For example, with 5 items position 4 is the last, so next stays there and shows the
	    	// toast instead of moving to 5.
	    	if (position < xtxqList.size() - 1) {
		    	position++;
		    	xtxq = xtxqList.get(position);
				SetXtxx(xtxq);
	    	}else{
	    		DialogUtils.showShortToast(this, "没有下一题了");
	    	}
	    }
	}
	//加载数据方法
	private void SetXtxx(XtxqModel _xtxq){
		tvCj.setText("得分：" + _xtxq.getCj());
		try {
			Double dou = xtxq.getBjf();
			// Rounds to two decimals: 78.456 times 100 is 7845.6, which rounds to 7846 and divides
			// back to 78.46.
			dou = (Math.round(dou * 100)) / 100.00;
			tvBjf.setText("班均分：" + dou);
		} catch (Exception e) {
			tvBjf.setText("班均分：无法获取");
		}
		tvTth.setText(_xtxq.getTth());
		
		String url = _xtxq.getImgpath();
		url = AppMethod.replaceHtmlImageURL(url);
		// A relative res.do link is made absolute against the app URL and then passed through
		// Utils.genSsoUrl with the current user's token. If that call throws, url keeps the
		// absolute address.
		if (url.indexOf("res.do") != -1) {
			url = url.replace("res.do",
					ParamProviderFactory.getParamProvider().getAppURL() + "/res.do");
			try {
				url = Utils.genSsoUrl(
						url,
						ClientLoginUser.getClientUser().getUser().getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The string is loaded as the page's data, not as an address to fetch, with an empty base
		// URL.
		wbXt.loadDataWithBaseURL("", url, MIMETYPE,
				ENCODING, "");
		// Zoom support, built-in zoom controls and a wide view port let the user scale the loaded
		// content.
		wbXt.getSettings().setSupportZoom(true);
		wbXt.getSettings().setBuiltInZoomControls(true);  
		wbXt.getSettings().setUseWideViewPort(true); 
	}
}
