/*
 * Checked exception for HTTP failures. statusCode is set only by the status constructor and stays
 * 0 for the message-only constructors.
 */
package eb.http;

/**
 * HTTP 访问异常(连接失败或服务器返回非200状态)
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	/**
	 * 服务器返回的状态码, 连接失败时为0
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
