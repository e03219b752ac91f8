/*
 * Plays a server video inside a WebView by wrapping the path in an HTML5 video page. The path from
 * the "url" extra is prefixed with the app URL. setSettings enables JavaScript and plugins, turns
 * off caching, extends the user agent and installs the clients. MyChromeClient handles fullscreen
 * by swapping the WebView in frameLayout for the view the page supplies and swapping it back on
 * hide, and back presses leave fullscreen before finishing. The activity's resume and pause are
 * forwarded to the WebView.
 */
package com.dortavo.znpc.android.hudong.tongzhi.weike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dortavo.znpc.android.R;

import eb.client.ParamProviderFactory;

public class WeikeActivity extends Activity {

	private WebView webView;
	private String url;
	private boolean isShowTitle = true;
	private String MIMETYPE = "text/html";
	private String ENCODING = "utf-8";
	private FrameLayout frameLayout = null;
	private WebChromeClient chromeClient = null;
	/**
	 * Non-null only while a fullscreen custom view replaces the WebView, and it decides what a
	 * back press does.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		initData();
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();
		// setSettings creates chromeClient, so it must run before initViewData installs that field
		// again; in the reverse order a null client would be set.
		setSettings(savedInstanceState, setting);
		initViewData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			// 根据源码中doc，此方法就是处理resume动作的
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// 根据源码中doc，此方法就是处理pause动作的
			webView.onPause();
		}
	}

	private void initData() {
		// The "url" extra is a path joined directly to the app URL. For example, app URL A and
		// extra /v/1.mp4 give A/v/1.mp4.
		url = this.getIntent().getExtras().getString("url");
		String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
		url=appUrl+url;
	}

	private void initViewData() {
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new MyWebviewCient());
		Log.i("TAG", "url:"+url);
		// htmlEncode escapes quotes, ampersands and angle brackets so the path stays inside the
		// src attribute, and the parser decodes them back. The url field now holds the page markup
		// rather than the address.
		url="<html><body><video width=\"100%\" height=\"100%\" controls  autoplay  name=\"media\" style=\"max-width: 100%; max-height: 100%;\" "
				+ "><source src=\""+TextUtils.htmlEncode(url)+"\"  ></video></body></html>";
		// With an empty base URL the video source must be absolute, which rests on the app URL
		// prefix added in initData.
		webView.loadDataWithBaseURL("", url, MIMETYPE, ENCODING, "");
		
		
		
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setSettings(Bundle savedInstanceState, WebSettings setting) {
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		// initViewData installs a new client of this type again later, so that instance replaces
		// this one.
		webView.setWebViewClient(new MyWebviewCient());
		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient);
		//不使用缓存
		 setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		 setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置显示缩放按钮
		setting.setBuiltInZoomControls(true);
		// 设置滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Keeps the default WebView user agent and appends " Rong/2.0".
		String USER_AGENT_STRING =  webView.getSettings().getUserAgentString()+ " Rong/2.0";
		setting.setUserAgentString(USER_AGENT_STRING);

		setting.setSupportZoom(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setLoadWithOverviewMode(true);// 自适应屏幕
		// Pairs with onSaveInstanceState, which writes the WebView state into the same bundle.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onBackPressed() {
		if (myView == null) {
			super.onBackPressed();
		} else {
			// While fullscreen is shown, back only hides it and leaves the activity open.
			chromeClient.onHideCustomView();
		}

	}

	public class MyWebviewCient extends WebViewClient {

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Delegates to the default, which returns null, so every request loads normally.
			return super.shouldInterceptRequest(view, url);
		}
	}

	public class MyChromeClient extends WebChromeClient {

		@Override
		public void
				onShowCustomView(View view, CustomViewCallback callback) {

			// A second show request while one view is active is refused at once through its own
			// callback.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// The WebView is taken out so the supplied view fills the frame layout alone.
			frameLayout.removeView(webView);
			frameLayout.addView(view);
			myView = view;
			myCallBack = callback;
		}

		@Override
		public void onHideCustomView() {
			if (myView != null) {

				frameLayout.removeView(myView);
				myView = null;

				frameLayout.addView(webView);
				// Tells the WebView the custom view is gone; when no view is shown the method does
				// nothing.
				myCallBack.onCustomViewHidden();
				
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the WebView history in the bundle that setSettings restores from on recreation.
		webView.saveState(outState);
	}

	public void addJavaScriptMap(Object obj, String objName) {
		// Exposes obj to page JavaScript under objName, and it takes effect from the next page
		// load.
		webView.addJavascriptInterface(obj, objName);
	}

}
