/*
 * Writes a multipart response into a local file: it attaches the monitor, asserts the stream
 * start, skips the leading length, copies the stream into the file, closes the file even on
 * failure, and then asserts the end.
 */
package eb.service.multipart;

import eb.io.IOUtils;
import eb.io.StreamMonitor;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件分块下载客户端
 *
 */
public class DownloadClient implements MultipartResponseClient {

	private StreamMonitor monitor;
	private String fileName;

	public DownloadClient(String fileName) {
		this.fileName = fileName;
	}

	public void setStreamMonitor(StreamMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void process(MultipartInputStream mis) throws IOException {
		mis.setStreamMonitor(monitor);
		mis.assertStart();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			// 跳过长度字段
			mis.readInt();
			mis.readStream(fos);
		} finally {
			IOUtils.closeOutputStream(fos);
		}
		mis.assertEnd();
	}
}
