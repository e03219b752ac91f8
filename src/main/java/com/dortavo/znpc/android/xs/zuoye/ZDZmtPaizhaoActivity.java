/*
 * Shows the photo already captured for a question in a WebView and lets the student capture a new
 * one. On creation it reads the login token, the user id and the question extras, then builds a
 * resource address from the app URL plus ttid, sth and ksh, signs it with the token, and loads it
 * only when an answer is already present. The capture button starts JzyActivity for a result; a
 * RESULT_SAVEPHOTO reply brings back a new appUrl, which is signed, loaded, and marks zdda as
 * taken. The close button hands zdda back to the caller under ZuozuoyeZuoda.RESULT_CODE.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.xsjz.jzy.JzyActivity;

import eb.android.ProgressExecutor;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

public class ZDZmtPaizhaoActivity extends Activity {

	/**
	 * Assigned inside loadPhoto's execute, not in onCreate, and also used by the capture-result
	 * handler, so it is null until that first load step has run.
	 */
	private WebView ebViewPho; // 照片
	/**
	 * The initial empty string is replaced by the "zdda" extra in onCreate; it later becomes "已拍"
	 * after a capture and is the value returned on close.
	 */
	private String zdda = "";
	private String ttid;
	private String ksh;
	/**
	 * Sent to JzyActivity as "stxh"; nothing in this class changes it from 1.
	 */
	private int questionIndex = 1;// 记录当前点击的题号
	private String sth;
	private String token; // 令牌信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmt_zuoda_paizhao);
		try {
			// If reading the token throws, the stack trace is printed and token stays null, and
			// that null is then passed to genSsoUrl and to the capture screen.
			token = LoginUser.getClientUser().getUser().getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ksh = LoginUser.getUserid();
		Intent intent = this.getIntent();
		ttid = intent.getStringExtra("ttid");
		sth = intent.getStringExtra("sth");
		// These extras must be read before loadPhoto, because the address uses ttid, sth and ksh
		// and the value of zdda decides whether it is loaded.
		zdda = intent.getStringExtra("zdda");
		// 加载照片

		loadPhoto();

		// 拍照上传按钮
		Button pz = (Button) findViewById(R.id.bt_zmt_paizhao);
		pz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ksh", ksh);
				intent.putExtra("ttid", ttid);
				intent.putExtra("sth", sth);
				intent.putExtra("token", token);
				intent.putExtra("stxh", questionIndex);// 记录当前点击的题号
				intent.setClass(ZDZmtPaizhaoActivity.this, JzyActivity.class);
				// Request code 1 is not checked on return; onActivityResult reacts to the result
				// code alone.
				startActivityForResult(intent, 1);
			}
		});
		// 返回作答界面按钮
		Button bu = (Button) findViewById(R.id.bt_guanbi);
		bu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every ZDZmt answer screen returns result code 101 with the answer under "zdda".
				// Here zdda is the answer passed in until a capture result has arrived.
				Intent data = new Intent();
				data.putExtra("zdda", zdda);
				Log.v("logcat", "zdda=" + zdda);
				// 返回作答状态
				ZDZmtPaizhaoActivity.this.setResult(ZuozuoyeZuoda.RESULT_CODE, data);
				ZDZmtPaizhaoActivity.this.finish();
			}
		});

	}

	/******************************************************************/
	// 加载照片
	private void loadPhoto() {
		ProgressExecutor<String> pePhoto = new ProgressExecutor<String>(this) {

			@Override
			public String execute() throws Exception {
				// 加载网页
				ZDZmtPaizhaoActivity.this.ebViewPho = (WebView) ZDZmtPaizhaoActivity.this.findViewById(R.id.wv_photo);
				ZDZmtPaizhaoActivity.this.ebViewPho.getSettings()
						.setDefaultTextEncodingName("utf-8");
				ZDZmtPaizhaoActivity.this.ebViewPho.getSettings()
						.setSupportZoom(true);
				ZDZmtPaizhaoActivity.this.ebViewPho.getSettings()
						.setBuiltInZoomControls(true);

				Log.v("logcat", "zdda=" + zdda);
				String appUrl = ParamProviderFactory.getParamProvider()
						.getAppURL();
				// For ttid "T1", sth "3" and ksh "U9" this appends
				// "/res.do?rt=zy&ttid=T1&sth=3&ksh=U9" to the app URL before the token is added.
				appUrl += "/res.do?rt=zy&ttid=" + ttid + "&sth=" + sth + "&ksh="
						+ ksh;
				appUrl = Utils.genSsoUrl(appUrl, token);
				Log.v("logcat", "appUrl=" + appUrl);
				return appUrl;
			}

			@Override
			public void doResult(String appUrl) {
				Log.v("logcat", "webPhoto-f");

				// With an empty zdda the resource page is not requested and a single space is
				// loaded instead.
				if (!zdda.equals("")) {
					ebViewPho.loadUrl(appUrl);
				} else {
					ebViewPho.loadUrl(" ");
				}
				Log.v("logcat", "webPhoto-be");
				ebViewPho.getSettings().setRenderPriority(
						WebSettings.RenderPriority.HIGH);
				ebViewPho.getSettings().setBlockNetworkImage(true);
				ebViewPho.getSettings().setBlockNetworkImage(false);
			}
		};
		pePhoto.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Any other result code leaves the shown page and zdda unchanged.
		if (resultCode == JzyActivity.RESULT_SAVEPHOTO) {
			ProgressExecutor<String> pePzResult = new ProgressExecutor<String>(
					this) {

				@Override
				public String execute() throws Exception {
					// The address comes from JzyActivity's reply and is signed with the same token
					// as the first load.
					String appUrl = data.getExtras().getString("appUrl");
					appUrl = Utils.genSsoUrl(appUrl, token);
					Log.v("logcat", "appUrlResult=" + appUrl);
					return appUrl;
				}

				@Override
				public void doResult(String appUrl) {
					ebViewPho.loadUrl(appUrl);
					// Making zdda non-empty lets the close button report that a photo exists even
					// if none was passed in.
					zdda = "已拍";
				}
			};
			pePzResult.start();
		}

	}

}
