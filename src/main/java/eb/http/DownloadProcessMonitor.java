/*
 * Receives download progress: the expected total, running byte counts and a final count.
 */
package eb.http;

/**
 * 下载进度监视
 */
public interface DownloadProcessMonitor {

	/**
	 * 下载总长度, 未知时为-1
	 */
	public void fireTotalLen(long len);

	/**
	 * 已下载的长度
	 */
	public void fireProcessLen(long processLen);

	public void fireFinish(long len);
}
