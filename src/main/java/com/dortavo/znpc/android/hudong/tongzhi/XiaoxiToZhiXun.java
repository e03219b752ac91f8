/*
 * Shows one pushed message, announcement or notice in a web view under a custom title bar. The
 * launching intent's extras set the type, the inline HTML and the two ids, and the type also picks
 * the title text. Inline HTML with no info id is shown at once. Otherwise
 * NoticeInfoService.getInfo fetches the item and doResult renders its content with links and image
 * widths adjusted. A null result for type 0 or 1 deletes the local msg row, and onBackPressed
 * later reports that id back to the caller.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.T_Cms_Info;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelper;
import com.dortavo.znpc.android.view.SFWebView;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;

public class XiaoxiToZhiXun extends Activity {
	private String nr;
	private TextView edTitle;
	private int type;
	private ImageButton btBack;
	private SFWebView tzWebView;
	public static final String ZXLX = "zxlx";// 资讯类型
	public static final String ZXNR = "zxnr";// 资讯内容
	public static final String INFOID = "infoId";// 资讯ID
	public static final String PMID = "pmId";// 消息id
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	/**
	 * Set to true only in the null-result branch of doResult for types 0 and 1, after the local
	 * msg row is deleted; onBackPressed reads it.
	 */
	private boolean isDelDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// only install the title layout after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tongzhi_webview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		// initData must run first because the later steps read type, nr and infoId; initView must
		// precede initViewData, which loads into tzWebView.
		initData();
		initTitle();
		initView();
		initViewData();
		Log.i("push", "xiaoxiToZhiXun");
	}

	private String infoId;
	private String pmId;

	private void initData() {
		// The intent must carry extras with an Integer under ZXLX, since the cast unboxes it to
		// int; the other three extras may be absent and stay null.
		type = (Integer) getIntent().getExtras().get(ZXLX);
		nr = (String) getIntent().getExtras().get(ZXNR);
		infoId = (String) getIntent().getExtras().get(INFOID);
		pmId = (String) getIntent().getExtras().get(PMID);
	}

	private void initTitle() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		// Any type other than 0, 1 or 2 leaves the title text from the xy_top layout.
		if (type == 0) {
			edTitle.setText("资讯");
		} else if (type == 1) {
			edTitle.setText("公告");
		}else if(type ==2){
			edTitle.setText("紧急通知");
		}
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		// Without a deletion no result is set, so the caller receives the default RESULT_CANCELED.
		if(isDelDB){
			Intent it = new Intent();
			it.putExtra("removePmId", pmId);
			setResult(Activity.RESULT_OK,it);
		}
		finish();
	}

	private void initView() {
		tzWebView = (SFWebView) findViewById(R.id.tz_webview);
		WebSettings setting = tzWebView.getSettings();
		setting.setJavaScriptEnabled(true); // 可使用JavaScript
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);// 可缩放,有缩放比例
		setting.setUseWideViewPort(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 页面自适应手机屏幕
		setting.setLoadWithOverviewMode(true);
	}

	private void initViewData() {
		// 推送消息带正文而没有 infoId 时，直接显示正文
		if (infoId == null && nr != null) {
			// An empty base URL and history URL are passed, so relative links inside nr have no
			// base to resolve against.
			tzWebView.loadDataWithBaseURL("", nr, mimeType, encoding, "");
			return;
		}
		ProgressExecutor<T_Cms_Info> getInfo = new ProgressExecutor<T_Cms_Info>(
				this) {

			@Override
			public T_Cms_Info execute() throws Exception {
				return ClientFactory.createService(NoticeInfoService.class)
						.getInfo(infoId);
			}

			@Override
			public void doResult(T_Cms_Info result) {
				if(result!=null){
				// The viewport meta tag is prepended so the page lays out at device width with
				// user zoom disabled.
				String infoNr = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">";
					infoNr+=result.getNr();
					if (result.getNr() != null && !"".equals(result.getNr())) {
						String relativeUrlPrefix = "../../ckeShow.do";
						// replaceAll takes the prefix as a regex where each dot matches any
						// character. For example, "../../ckeShow.do?id=5" becomes the app URL
						// followed by "/public/ckeShow.do?id=5".
						if (infoNr.indexOf(relativeUrlPrefix) != -1) {
							String dxAppridUrlPrefix = ParamProviderFactory
									.getParamProvider().getAppURL()+ "/public/ckeShow.do";
							infoNr = infoNr.replaceAll(relativeUrlPrefix,
									dxAppridUrlPrefix);
						}
					} else {
						if(type==1){
							infoNr = "<br/><p>无公告内容！</p>";
						}else if(type==0){
							infoNr = "<br/><p>无资讯内容！</p>";
						}else if(type==2){
							infoNr="<br/><p>无内容！</p>";
						}
					}
					// Appends an inline style after each double-quoted, space-free img src. For
					// example, <img src="a.png"> becomes <img src="a.png"
					// style="max-width:100%;height:auto">, which keeps wide images inside the
					// screen.
					infoNr = infoNr.replaceAll("(<img[^>]+src=\")(\\S+)\"","$1$2\" style=\"max-width:100%;height:auto\"");
					Log.i("TAG",infoNr);
					tzWebView.loadDataWithBaseURL(
							"",
							infoNr,
							mimeType,
							encoding, "");
				}else{
					// Only these two types drop the local message row; every other type just shows
					// the placeholder text.
					if(type==0||type==1){
						isDelDB=true;
						DBHelper helper=new DBHelper(XiaoxiToZhiXun.this);
						// 单引号转义，防止拼接的id破坏SQL语句
						String sql="delete  from msg where id='"+String.valueOf(pmId).replace("'", "''")+"'";
						helper.execSQL(sql);
					}
					String infoNr = "";
					if(type==1){
						infoNr = "<br/><p>无公告内容！</p>";
					}else if(type==0){
						infoNr = "<br/><p>无资讯内容！</p>";
					}else{
						infoNr="<br/><p>无内容！</p>";
					}
					infoNr = infoNr.replaceAll("(<img[^>]+src=\")(\\S+)\"","$1$2\" style=\"max-width:100%;height:auto\"");
					tzWebView.loadDataWithBaseURL(
							"",
							infoNr,
							mimeType,
							encoding, "");
				}
			}

		};
		getInfo.start();
	}

}
