package eb.http;

import java.io.IOException;

/**
 * 下载数据的处理, 由 HttpClient.downloadFile 依次调用 start, process, finish
 */
public interface DownloadProcess {

	/**
	 * 开始下载
	 * 
	 * @param totalLen 总长度, 未知时为-1
	 */
	public void start(long totalLen) throws IOException;

	public void process(byte[] datas, int off, int len) throws IOException;

	/**
	 * 下载结束(失败时也会调用)
	 */
	public void finish() throws IOException;
}
