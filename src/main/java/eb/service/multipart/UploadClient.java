/*
 * Sends a stream, a file or a byte array as the request side of a multipart call, writing the
 * start, the source's available() count, the bytes and the end, in that order.
 */
package eb.service.multipart;

import eb.io.IOUtils;
import eb.io.StreamMonitor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件分块上传客户端
 */
public class UploadClient implements MultipartRequestClient {

	private StreamMonitor monitor;
	private boolean autoClose = true;
	private InputStream is;

	public UploadClient(InputStream is) {
		this.is = is;
	}

	public UploadClient(String fileName) throws IOException {
		is = new FileInputStream(fileName);
	}

	public UploadClient(byte[] datas) {
		is = new ByteArrayInputStream(datas);
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public void setStreamMonitor(StreamMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void process(MultipartOutputStream mos) throws IOException {
		mos.setStreamMonitor(monitor);
		mos.start();
		if (is != null) {
			try {
				// available() can be only an estimate for some streams; a null source still writes
				// a zero length.
				mos.writeInt(is.available());
				mos.writeStream(is);
			} finally {
				// setAutoClose(false) keeps a caller-supplied stream open after writing.
				if (autoClose) {
					IOUtils.close(is);
				}
			}
		} else {
			mos.writeInt(0);
		}
		mos.end();
	}
}
