/*
 * Passes calls from page script to JavascriptInterface implementations registered by name.
 * addInterfaces fills the map, and call looks up the name and invokes it, turning an unknown name
 * or a thrown exception into a logged null.
 */
package eb.android.view;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 加到 WebView 中的脚本对象(名为 eb), 把页面的调用转给按名注册的 JavascriptInterface
 */
public class JavascriptObject {

	private static final String TAG = "JavascriptObject";

	/**
	 * Keeps registration order; a later interface with the same name replaces the earlier one.
	 */
	private final Map<String, JavascriptInterface> interfaces = new LinkedHashMap<String, JavascriptInterface>();

	public void addInterfaces(List<JavascriptInterface> v) {
		for (JavascriptInterface ji : v) {
			interfaces.put(ji.getName(), ji);
		}
	}

	/**
	 * 页面调用: eb.call(接口名, 方法名, 参数); 出错或没有此接口时返回 null
	 */
	@android.webkit.JavascriptInterface
	public String call(String name, String method, String params) {
		JavascriptInterface ji = interfaces.get(name);
		if (ji == null) {
			Log.d(TAG, "没有接口:" + name);
			return null;
		}
		try {
			// Exceptions are caught here so they never cross back into the WebView bridge; the
			// page receives null.
			return ji.invoke(method, params);
		} catch (Exception e) {
			Log.d(TAG, "调用失败:" + name + "." + method, e);
			return null;
		}
	}
}
