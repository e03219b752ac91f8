package eb.android.view;

/**
 * 页面可调用的本地接口, 由 WebActivity.genJavascriptInterfaces 给出; 页面中以
 * eb.call(接口名, 方法名, 参数) 调用
 */
public interface JavascriptInterface {

	/**
	 * 接口名
	 */
	public String getName();

	/**
	 * 执行方法
	 * 
	 * @param method 方法名
	 * @param params 参数(由接口约定格式)
	 * @return 返回页面的结果
	 */
	public String invoke(String method, String params) throws Exception;
}
