package eb.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * HTTP 客户端. 同一个客户端保存服务器返回的 Cookie(会话), 后续请求带上
 */
public interface HttpClient {

	/**
	 * 请求体的写入与应答体的读取
	 */
	public interface PostProcess<T> {

		public void writeRequest(OutputStream os) throws IOException;

		public T readResponse(InputStream is) throws IOException;
	}

	/**
	 * 以后每个请求都带上此请求头; 名为 Cookie 时, 其中的值优先于保存的同名 Cookie
	 */
	public void addRequestHeader(String name, String value);

	/**
	 * GET 下载整个内容
	 */
	public byte[] getUrlFile(String url) throws HttpException;

	/**
	 * GET 下载, 数据交给 process 处理
	 */
	public void downloadFile(String url, DownloadProcess process) throws HttpException;

	/**
	 * POST 请求: 请求体由 process 写入(分块发送), 应答体由 process 读取
	 */
	public <T> T post(String url, Map<String, String> headers, PostProcess<T> process) throws HttpException;
}
