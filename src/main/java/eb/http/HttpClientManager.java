/*
 * Holds one process-wide HttpClient, created lazily as ApacheHttpClient. Because that client keeps
 * the cookies, resetHttpClient or setHttpClient drops the session for every later caller.
 */
package eb.http;

import eb.http.httpclient.ApacheHttpClient;

/**
 * 全局共用的 HTTP 客户端(保存着与服务器的会话)
 */
public class HttpClientManager {

	private static final HttpClientManager instance = new HttpClientManager();

	private HttpClient httpClient;

	private HttpClientManager() {
	}

	public static HttpClientManager getInstance() {
		return instance;
	}

	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new ApacheHttpClient();
		}
		return httpClient;
	}

	/**
	 * 换一个新的客户端(没有 Cookie, 即没有会话)
	 */
	public synchronized void resetHttpClient() {
		httpClient = new ApacheHttpClient();
	}

	public synchronized void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}
}
