/*
 * Keeps keyed byte records in an append-only RandomAccessFile. write seeks to the end before
 * writing, and find scans from the start and keeps the last match. Every method is synchronized
 * because they share one file pointer.
 */
package eb.file;

import eb.io.FileUtils;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 按键保存数据的文件. 每条记录为: 键(writeUTF), 数据长度(int), 数据; 写入追加在文件末尾,
 * 同一键以最后写入的为准.
 */
public class DataFile implements Closeable {

	private RandomAccessFile raf;

	public DataFile(String path) {
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null) {
			FileUtils.makeDir(parent.getPath());
		}
		try {
			raf = new RandomAccessFile(path, "rw");
		} catch (IOException e) {
			throw new IllegalArgumentException("无法打开数据文件:" + path, e);
		}
	}

	/**
	 * 保存一条记录
	 */
	public synchronized boolean write(String key, byte[] datas) throws IOException {
		if (key == null) {
			return false;
		}
		raf.seek(raf.length());
		raf.writeUTF(key);
		if (datas == null) {
			// -1 marks a null value, so a later find returns null for this key even if older
			// records held data.
			raf.writeInt(-1);
		} else {
			raf.writeInt(datas.length);
			raf.write(datas);
		}
		return true;
	}

	/**
	 * 读取键的数据, 没有为 null
	 */
	public synchronized byte[] find(String key) throws IOException {
		raf.seek(0);
		long len = raf.length();
		byte[] found = null;
		try {
			while (raf.getFilePointer() < len) {
				String k = raf.readUTF();
				int n = raf.readInt();
				if (key.equals(k)) {
					if (n < 0) {
						found = null;
					} else {
						byte[] buf = new byte[n];
						raf.readFully(buf);
						found = buf;
					}
				} else if (n > 0) {
					// Skips other records' data by moving the pointer; a length of 0 or -1 has
					// nothing to skip.
					raf.seek(raf.getFilePointer() + n);
				}
			}
		} catch (EOFException e) {
			// 最后一条记录不完整(写入时中断), 忽略
		}
		return found;
	}

	@Override
	public synchronized void close() throws IOException {
		raf.close();
	}
}
