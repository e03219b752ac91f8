/*
 * A WebView with JavaScript, DOM storage, file access, zoom and a wide viewport enabled. It keeps
 * every link inside itself and reports finished page loads to one optional ClientListener.
 * execJavascript runs script through loadUrl using a javascript:{...} URL, and onPageFinished
 * skips URLs with that prefix so script calls are not reported as page loads. ChartView relies on
 * this filter to detect its real page load.
 */
package eb.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EBWebView extends WebView{
	public interface ClientListener {
		public void pageFinish(WebView wv,String url);
	}
	/**
	 * Holds at most one listener; setClientListener replaces it, and null stops the callbacks.
	 */
	private 	ClientListener listener;
		
	public EBWebView(Context context) {
		super(context );
		init();
	}
	
	public EBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public EBWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		WebSettings ws = this.getSettings();
		//设置编码  
        ws.setDefaultTextEncodingName("UTF-8");  
        //启用javascript  
        ws.setJavaScriptEnabled(true);  
        
        ws.setDomStorageEnabled(true);
        //启用文件访问    
        ws.setAllowFileAccess(true);
        
        //启用缩放
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        //支持Js调用open
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        
        ws.setLightTouchEnabled(true);
        ws.setSupportMultipleWindows(true);
        ws.setUseWideViewPort(true);
        
        ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        ws.setLoadWithOverviewMode(true);
        
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new WebViewClient() {  
               
            // Every requested URL, including clicked links, is loaded in this same view; returning
            // true keeps the system from handling it elsewhere.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
                return true;  
            }  
    
            public void onPageFinished(WebView view, String url) {  
                if(listener!=null && url!=null && !url.startsWith("javascript:{")){ //过滤掉执行javascript时触发的onPageFinished
                	listener.pageFinish(view,url);
                }
            };  
        });
	}

	public void fullParent(){
		// This reads the existing layout params, so call it only after the view has been added to
		// a parent.
		this.getLayoutParams().width = LayoutParams.FILL_PARENT;
		this.getLayoutParams().height = LayoutParams.FILL_PARENT;
	}
	
	public void setClientListener(ClientListener listener){
		this.listener = listener;
	}
	  
	public void execJavascript(String javascript) {
		// Wrapping produces exactly the prefix that onPageFinished filters out; for example,
		// "alert(1)" becomes "javascript:{alert(1)}".
		if(!javascript.startsWith("javascript:{")){
			javascript = "javascript:{"+javascript+"}";
		}
		this.loadUrl(javascript);
	}
}
