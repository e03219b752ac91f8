/*
 * A WebView that turns on pinch zoom in every constructor, with built-in zoom enabled but the
 * on-screen zoom buttons hidden.
 */
package com.dortavo.znpc.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 可缩放的网页控件：两指缩放试题等网页内容，不显示缩放按钮。
 */
public class SFWebView extends WebView {

	public SFWebView(Context context) {
		super(context);
		initZoom();
	}

	public SFWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initZoom();
	}

	public SFWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initZoom();
	}

	private void initZoom() {
		WebSettings settings = getSettings();
		settings.setSupportZoom(true);
		// Built-in zoom must be on for pinch gestures to work. The next line then hides only the
		// buttons.
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
	}
}
