package eb.pub;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按文件扩展名取 MIME 类型
 */
public class ContentTypeMap {

	private static final String DEFAULT_TYPE = "*/*";
	/**
	 * Filled once by the static block with lower-case keys only, so every lookup must lower-case
	 * the extension first.
	 */
	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		TYPES.put("apk", "application/vnd.android.package-archive");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("bmp", "image/bmp");
		TYPES.put("mp3", "audio/mpeg");
		TYPES.put("amr", "audio/amr");
		TYPES.put("wav", "audio/x-wav");
		TYPES.put("mp4", "video/mp4");
		TYPES.put("3gp", "video/3gpp");
		TYPES.put("txt", "text/plain");
		TYPES.put("htm", "text/html");
		TYPES.put("html", "text/html");
		TYPES.put("xml", "text/xml");
		TYPES.put("pdf", "application/pdf");
		TYPES.put("doc", "application/msword");
		TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		TYPES.put("xls", "application/vnd.ms-excel");
		TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		TYPES.put("ppt", "application/vnd.ms-powerpoint");
		TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		TYPES.put("zip", "application/zip");
	}

	public static String getContentType(String path) {
		if (path != null) {
			// The last dot is used, so "a.tar.zip" gives "zip"; "dir.v2/file" gives "v2/file",
			// which misses and returns the default.
			int idx = path.lastIndexOf('.');
			// Rejects a trailing dot: for "file." idx is 4 and length 5, so the default is
			// returned.
			if (idx >= 0 && idx < path.length() - 1) {
				// Locale.ENGLISH keeps lower-casing independent of the device locale, so "JPG"
				// always becomes "jpg".
				String type = TYPES.get(path.substring(idx + 1).toLowerCase(Locale.ENGLISH));
				if (type != null) {
					return type;
				}
			}
		}
		return DEFAULT_TYPE;
	}
}
