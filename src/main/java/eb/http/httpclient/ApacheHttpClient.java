/*
 * Implements HttpClient on HttpURLConnection with a cookie jar per instance. open builds each
 * request from the fixed headers and saved cookies, then adds the per-call headers. checkStatus
 * stores Set-Cookie values from every response before rejecting any status other than 200.
 * downloadFile streams GET bodies to a DownloadProcess, getUrlFile gathers them in memory, and
 * post sends a chunked body and passes the response stream back to the caller.
 */
package eb.http.httpclient;

import eb.http.DownloadProcess;
import eb.http.HttpClient;
import eb.http.HttpException;
import eb.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP 客户端的实现(基于 HttpURLConnection; Android 已不再带 Apache HttpClient 库).
 * 保存服务器 Set-Cookie 返回的 Cookie, 之后的请求都带上.
 */
public class ApacheHttpClient implements HttpClient {

	private static final String COOKIE = "Cookie";
	/**
	 * In milliseconds: 15 seconds to connect and 2 minutes per read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 120000;

	/**
	 * Guarded by this; insertion order keeps cookies in the order they were first received.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	@Override
	public synchronized void addRequestHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public byte[] getUrlFile(String url) throws HttpException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		downloadFile(url, new DownloadProcess() {
			public void start(long totalLen) {
			}

			public void process(byte[] datas, int off, int len) {
				bos.write(datas, off, len);
			}

			public void finish() {
			}
		});
		return bos.toByteArray();
	}

	@Override
	public void downloadFile(String url, DownloadProcess process) throws HttpException {
		HttpURLConnection conn = null;
		InputStream is = null;
		boolean started = false;
		try {
			conn = open(url, "GET", null);
			checkStatus(conn, url);
			is = conn.getInputStream();
			// getContentLength gives -1 when the length is unknown, matching
			// DownloadProcess.start.
			process.start(conn.getContentLength());
			started = true;
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) > 0) {
				process.process(buf, 0, len);
			}
			// Cleared before the normal finish so the finally block does not call finish again.
			started = false;
			process.finish();
		} catch (IOException e) {
			throw new HttpException("下载失败:" + url + "\n" + e.getMessage(), e);
		} finally {
			IOUtils.closeInputStream(is);
			// After a mid-download failure, finish still runs so the process can close its output;
			// its own exception is dropped so the HttpException stands.
			if (started) {
				try {
					process.finish();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public <T> T post(String url, Map<String, String> headers, PostProcess<T> process) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "POST", headers);
			conn.setDoOutput(true);
			// Chunked mode streams the body as it is written instead of buffering it to learn a
			// length.
			conn.setChunkedStreamingMode(8192);
			OutputStream os = conn.getOutputStream();
			try {
				process.writeRequest(os);
				os.flush();
			} finally {
				IOUtils.closeOutputStream(os);
			}
			checkStatus(conn, url);
			InputStream is = conn.getInputStream();
			try {
				return process.readResponse(is);
			} finally {
				IOUtils.closeInputStream(is);
			}
		} catch (IOException e) {
			throw new HttpException("访问服务器失败:" + url + "\n" + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url, String method, Map<String, String> extHeaders) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		synchronized (this) {
			Map<String, String> cs = new LinkedHashMap<String, String>(cookies);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				if (COOKIE.equalsIgnoreCase(h.getKey())) {
					// A fixed Cookie header is merged into the copy and overrides saved names:
					// saved a=1 with the header "a=2; b=3" sends "a=2; b=3".
					parseCookies(h.getValue(), cs);
				} else {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (!cs.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> c : cs.entrySet()) {
					if (sb.length() > 0) {
						sb.append("; ");
					}
					sb.append(c.getKey()).append('=').append(c.getValue());
				}
				conn.setRequestProperty(COOKIE, sb.toString());
			}
		}
		if (extHeaders != null) {
			for (Map.Entry<String, String> h : extHeaders.entrySet()) {
				// Per-call headers come last and replace any fixed header of the same name,
				// including the whole Cookie header.
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		return conn;
	}

	private void checkStatus(HttpURLConnection conn, String url) throws IOException, HttpException {
		int code = conn.getResponseCode();
		// Cookies are saved before the status check so that an error response can still set the
		// session.
		saveCookies(conn);
		if (code != HttpURLConnection.HTTP_OK) {
			throw new HttpException(code, "服务器返回错误(" + code + "):" + url);
		}
	}

	private synchronized void saveCookies(HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			// getHeaderFields lists the status line under a null key, hence the null check.
			if (h.getKey() != null && "Set-Cookie".equalsIgnoreCase(h.getKey())) {
				for (String v : h.getValue()) {
					// 只取 name=value, 忽略 Path 等属性
					int idx = v.indexOf(';');
					parseCookies(idx >= 0 ? v.substring(0, idx) : v, cookies);
				}
			}
		}
	}

	private static void parseCookies(String value, Map<String, String> to) {
		if (value == null) {
			return;
		}
		for (String part : value.split(";")) {
			int idx = part.indexOf('=');
			// idx > 0 skips parts with no name or no '='; a later value for the same name replaces
			// the earlier one.
			if (idx > 0) {
				to.put(part.substring(0, idx).trim(), part.substring(idx + 1).trim());
			}
		}
	}
}
