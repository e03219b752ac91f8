/*
 * Writes downloaded bytes to the file at path after creating its parent directories. It reports
 * the total, running and final counts to the monitor returned by getMonitor, which subclasses
 * override to supply one.
 */
package eb.http;

import eb.io.FileUtils;
import eb.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载到文件, 进度通知 getMonitor() 返回的监视器
 */
public class FileDownloadProcess implements DownloadProcess {

	private String path;
	private FileOutputStream fos;
	/**
	 * Reset in start and added to in process; chunks of 4096 and 100 bytes give 4196.
	 */
	private long processLen;

	public FileDownloadProcess(String path) {
		this.path = path;
	}

	/**
	 * 进度监视器, 默认没有
	 */
	public DownloadProcessMonitor getMonitor() {
		return null;
	}

	@Override
	public void start(long totalLen) throws IOException {
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null) {
			FileUtils.makeDir(parent.getPath());
		}
		processLen = 0;
		fos = new FileOutputStream(path);
		DownloadProcessMonitor m = getMonitor();
		if (m != null) {
			m.fireTotalLen(totalLen);
		}
	}

	@Override
	public void process(byte[] datas, int off, int len) throws IOException {
		fos.write(datas, off, len);
		processLen += len;
		DownloadProcessMonitor m = getMonitor();
		if (m != null) {
			m.fireProcessLen(processLen);
		}
	}

	@Override
	public void finish() throws IOException {
		// fos is null if start failed or finish already ran, so a repeat finish only notifies the
		// monitor.
		if (fos != null) {
			try {
				fos.flush();
			} finally {
				IOUtils.closeOutputStream(fos);
				fos = null;
			}
		}
		DownloadProcessMonitor m = getMonitor();
		if (m != null) {
			m.fireFinish(processLen);
		}
	}
}
