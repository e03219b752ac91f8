/*
 * Saves PropertyReader's properties back to its file.
 */
package eb.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 可保存的属性文件
 */
public class PropertyWriter extends PropertyReader {

	public PropertyWriter(String propertyName) {
		super(propertyName);
	}

	/**
	 * 以 UTF-8 编码写回文件, 目录不存在时自动建立
	 */
	public void save() throws Exception {
		String fn = getFileName();
		if (fn == null) {
			throw new Exception("没有指定属性文件名");
		}
		// Missing parent directories are created first. If that fails, the FileOutputStream
		// constructor throws instead.
		File parent = new File(fn).getAbsoluteFile().getParentFile();
		if (parent != null) {
			FileUtils.makeDir(parent.getPath());
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(fn), "UTF-8");
		try {
			properties.store(w, null);
			w.flush();
		} finally {
			IOUtils.close(w);
		}
	}
}
