/*
 * An activity that shows a single EBWebView, clears cookies, cache and history at start, then
 * loads the URL from getUrl, optionally rewritten into an SSO URL that carries the logged-in
 * user's token. Subclasses customise it through getUrl, isSsoUrl and genJavascriptInterfaces,
 * whose interfaces are bundled into one JavascriptObject exposed to pages as "eb". The options
 * menu and the Back key drive navigation and exit. On a login.jsp page, exit ends the process
 * directly instead of using AndroidUtils.exit.
 */
package eb.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.List;

public class WebActivity extends Activity {
	private EBWebView wv;
	private static final int MENU_ID_REFRESH = 0;
	private static final int MENU_ID_RELOAD = 1;
	private static final int MENU_ID_BACK = 2;
	private static final int MENU_ID_FORWARD = 3;
	private static final int MENU_ID_CLEAR = 4;
	private static final int MENU_ID_EXIT = 9;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wv = new EBWebView(this);
		
		setContentView(wv);
		// Interfaces are registered before init loads the first URL, so they are already attached
		// for the first page.
		initJavascriptInterface();
		init();
	}
	
	public EBWebView getWebView(){
		return wv;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_RELOAD, 0, "重载");
		menu.add(0, MENU_ID_BACK, 0, "后退");
		menu.add(0, MENU_ID_FORWARD, 0, "向前");
		menu.add(0, MENU_ID_CLEAR, 0, "清除缓存");

		menu.add(0, MENU_ID_EXIT, 0, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_RELOAD:
			reload();
			break;
		case MENU_ID_REFRESH:
			refresh();
			break;
		case MENU_ID_BACK:
			goBack();
			break;
		case MENU_ID_FORWARD:
			goForward();
			break;
		case MENU_ID_CLEAR:
			clear();
			break;

		case MENU_ID_EXIT:
			exit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void refresh() {
		wv.reload();
	}

	protected void goBack() {
		wv.goBack();
	}

	protected void goForward() {
		wv.goForward();
	}

	protected void reload() {
		wv.reload();
	}

	protected void clear() {
		// CookieManager is shared across the app, so this removes cookies for every WebView, not
		// only wv.
		CookieManager.getInstance().removeAllCookie();
		wv.clearCache(true);
		wv.clearHistory();
		wv.clearFormData();
		wv.clearView();
	}

	protected void exit() {
		//针对登录页面强制退出
		String url = wv.getUrl();
		// On the login page the activity finishes and the process stops with System.exit(0); on
		// any other page AndroidUtils.exit handles shutdown.
		if(url!=null && url.endsWith("login.jsp")){
			finish();  
			System.exit(0);
			
		}else{
			AndroidUtils.exit(this);
		}
		
	}

	private void init() {
		// Because clear runs on every creation, no earlier session or cached page carries over
		// into the first load.
		clear();
		String url = getUrl();

		if (url != null) {
			if(isSsoUrl()){ //对需要SSO验证的地址采用SSO的方式
				// The token comes from ClientLoginUser.user, so a subclass that enables SSO needs
				// a logged-in user before this activity starts.
				url = Utils.genSsoUrl(url, ClientLoginUser.user.getUser().getToken());
			}
			wv.loadUrl(url);
		}
	}
	
	protected void initJavascriptInterface() {
		List<JavascriptInterface> v = genJavascriptInterfaces();
		// The default genJavascriptInterfaces returns null, so no bridge is added unless a
		// subclass overrides it.
		if (v != null) {
			JavascriptObject jo = new JavascriptObject();
			jo.addInterfaces(v);
			wv.addJavascriptInterface(jo, "eb");
		}

	}

	protected List<JavascriptInterface> genJavascriptInterfaces() {
		return null;
	}
	
	protected boolean isSsoUrl(){
		return false;
	}

	protected String getUrl() {
		return ParamProviderFactory.getParamProvider().getAppURL();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back键
			final String url = wv.getUrl();
			// These URLs count as top-level pages: Back there asks to confirm exit instead of
			// navigating back.
			if (url != null
					&& (url.endsWith("/") || url.endsWith("index.html")
							|| url.endsWith("index.html#AppPlace:welcome")||url.endsWith("login.jsp"))) {
				DialogUtils.showConfirmDialog(this, null, "确实要退出系统吗?",
						new DialogAction() {
							@Override
							public boolean action() {
								if (url.endsWith("login.jsp")) {
									finish();  
									System.exit(0);									
								}else{
									AndroidUtils.exit(WebActivity.this);
								}								
								
								return true;
							}
						});
			} else {
				wv.goBack();
			}
			// Back is consumed in both branches, so the default handling never closes the activity
			// directly.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}
}
