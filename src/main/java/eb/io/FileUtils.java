/*
 * Creates directory paths, including any missing parents.
 */
package eb.io;

import java.io.File;

public class FileUtils {

	/**
	 * 建立目录(含上级目录)
	 * 
	 * @return 目录已存在或建立成功时返回目录, 否则返回 null
	 */
	public static File makeDir(String dir) {
		if (dir == null) {
			return null;
		}
		File f = new File(dir);
		// A regular file already at the path yields null.
		if (f.isDirectory() || f.mkdirs()) {
			return f;
		}
		return null;
	}
}
