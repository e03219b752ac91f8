/*
 * Downloads the body of a URL with HTTP GET into a byte array, using a five-second connect timeout
 * and disconnecting in every case.
 */
package com.dortavo.znpc.android.js.zuoye;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器取图片(作业作答的照片等).
 */
public class ImageService {

	/**
	 * 用 GET 取 url 的内容
	 */
	public static byte[] getImage(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		try {
			// Any status other than 200 becomes an IOException carrying the code, so callers never
			// get the bytes of an error response.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("取图片失败: " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until the stream ends; the whole image is held in memory.
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
