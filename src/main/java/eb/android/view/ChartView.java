/*
 * A web view that loads a bundled chart page and draws into it by running the JavaScript produced
 * by an IChartJS object. A page-finished listener sets isFinish. showChart draws at once when the
 * page is ready; otherwise it swaps in a listener that draws when loading completes. The chart
 * size is the view's pixel size converted to density-independent units.
 */
package eb.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import eb.ichartjs.IChartJS;

public class ChartView extends EBWebView{
	/**
	 * Set by either listener and never reset, so once the page has loaded, later showChart calls
	 * draw immediately.
	 */
	private boolean isFinish = false;
	public ChartView(Context context) {
		super(context );
		init();
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		this.getSettings().setUseWideViewPort(false);
		this.loadUrl(getChartHtml());
		setClientListener(new ClientListener(){

			@Override
			public void pageFinish(WebView wv, String url) {
				isFinish = true;
			}});
		
	}
	
	protected String getChartHtml(){
		return "file:///android_asset/ichart/ichart.html";
	}
	
	
	public void showChart(final IChartJS js){
		// Size is read when showChart runs, so the view should already be laid out. For example,
		// 720 px wide at density 2.0 gives 360, minus 6 = 354.
		js.setSize(getHtmlWidth()-6, this.getHtmlHeight()-6);
		if(!isFinish){
			// Only one listener is kept, so of several calls made before the page loads, only the
			// last one's chart is drawn.
			setClientListener(new ClientListener() {

				@Override
				public void pageFinish(WebView wv, String url) {
					isFinish = true;
					execJavascript(js.drawJavaScript());
				}
			});
			
			
		}else{
			execJavascript(js.drawJavaScript());	
		}
		
	}
	public int getHtmlWidth(){
    	 DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
    	 return (int) (this.getWidth()/dm.density);
     }
     public int getHtmlHeight(){
    	 DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
    	 return (int) (this.getHeight()/dm.density);
     }


}
