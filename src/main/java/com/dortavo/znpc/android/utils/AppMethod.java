/*
 * Static helpers for screen size, input and network checks, number, date and HTML text formatting,
 * and image handling. The image helpers build addresses against the application server URL from
 * ParamProviderFactory, sharing isAbsolute and joinUrl so relative paths resolve the same way in
 * HTML and in single addresses. Answer-sheet images go through one cache location built by
 * getDtkPath. The file saveBitmap writes after a download is the same one returnBitMap reads next
 * time and DeletePic removes.
 */
package com.dortavo.znpc.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用公用方法：屏幕尺寸、数值与日期格式、网页图片地址、答题卡图片的下载与本地缓存等。
 */
public class AppMethod {

	/**
	 * 答题卡图片的本地缓存目录。XtDtkActivity、XiaotiDtkQpActivity 按同一路径
	 * (目录/ksh_testh_kmh/xth.jpg) 直接读取缓存文件。
	 */
	private static final String DTK_DIR = "/mnt/sdcard/temp/eb/dtk/";

	/**
	 * Group 1 is the tag up to and including src=, group 2 the opening quote and group 3 the
	 * address. The backreference \2 makes the closing quote match the opening one, so unquoted src
	 * values are not matched.
	 */
	private static final Pattern IMG_SRC = Pattern.compile(
			"(<img\\b[^>]*?\\bsrc\\s*=\\s*)([\"'])(.*?)\\2", Pattern.CASE_INSENSITIVE);

	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 获取屏幕宽高(像素)
	 * 
	 * @return {宽, 高}
	 */
	public static int[] getWidthandHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 邮箱格式校验
	 */
	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		// Leading and trailing spaces are ignored before matching.
		return EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 当前连接的网络是否为WIFI
	 */
	public static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 四舍五入保留两位小数，如 78.456 得 78.46
	 */
	public static double get2decimal(double d) {
		// NaN and infinities are returned as they are because BigDecimal cannot hold them.
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		// Going through Double.toString rounds the decimal digits as printed rather than the exact
		// binary value, which can sit just below a .5 boundary.
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrDate() {
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 去掉文本中的HTML标签(含script、style的内容)，并还原常见的转义字符，用于列表中显示消息摘要。
	 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		// Order matters. Script and style blocks are removed with their content before the generic
		// tag strip, and br becomes a newline before all other tags are removed. The flag s lets .
		// cross line breaks and i ignores case.
		String str = html.replaceAll("(?is)<script[^>]*?>.*?</script>", "");
		str = str.replaceAll("(?is)<style[^>]*?>.*?</style>", "");
		str = str.replaceAll("(?i)<br\\s*/?>", "\n");
		str = str.replaceAll("(?s)<[^>]+>", "");
		// &amp; is replaced last, so text written as &amp;lt; ends up as &lt; rather than <.
		str = str.replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
		return str.trim();
	}

	/**
	 * 试题等HTML中的图片地址转为应用服务器上的绝对地址(网页以空的baseUrl加载，相对地址无法显示)。
	 * 已是绝对地址(http:、data: 等)的不变；res.do 资源地址不在这里处理，由调用方拼接应用地址
	 * 并加上登录令牌(见 Xtxx、Ytjxx)，或单个地址用 {@link #resdoImageURL(String)}。
	 */
	public static String replaceHtmlImageURL(String html) {
		if (Utils.isEmpty(html)) {
			return html;
		}
		Matcher m = IMG_SRC.matcher(html);
		StringBuffer sb = new StringBuffer();
		String appUrl = null;
		while (m.find()) {
			String src = m.group(3).trim();
			if (!src.isEmpty() && !isAbsolute(src) && !src.contains("res.do")) {
				// The server address is looked up once, and only if some image needs it.
				if (appUrl == null) {
					appUrl = getAppUrl();
				}
				src = joinUrl(appUrl, src);
			}
			// quoteReplacement stops $ and \ in addresses from being read as group references. The
			// original quote character is kept.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)
					+ m.group(2) + src + m.group(2)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 服务器保存的 res.do 资源地址(如答题卡 "res.do?rt=..."，可带前导"/")转为可直接请求的地址：
	 * 拼接应用服务器地址，并加上登录令牌。已是绝对地址的不变；令牌取不到时返回未加令牌的地址。
	 */
	public static String resdoImageURL(String url) {
		// The absolute check uses the trimmed address. Empty or absolute input is returned
		// unchanged and untrimmed.
		if (Utils.isEmpty(url) || isAbsolute(url.trim())) {
			return url;
		}
		String full = joinUrl(getAppUrl(), url.trim());
		try {
			full = Utils.genSsoUrl(full, ClientLoginUser.getClientUser()
					.getUser().getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return full;
	}

	/**
	 * 获取答题卡图片：本地已缓存(DTK_DIR/ksh_testh_kmh/xth.jpg)时读取缓存，否则从url下载、
	 * 存入缓存后返回。下载失败或内容不是图片时返回null。
	 */
	public static Bitmap returnBitMap(String url, String ksh, String testh,
			String kmh, String xth, Context context) {
		File file = new File(getDtkPath(ksh, testh, kmh, xth));
		// A cache file that exists but cannot be decoded falls through to a fresh download, which
		// then overwrites it.
		if (file.exists()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (cached != null) {
				return cached;
			}
		}
		if (Utils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect timeout is 6 seconds and read timeout 30 seconds. Any response other than
			// 200 leaves bitmap null.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap != null) {
			try {
				// The parent is the per-exam directory under DTK_DIR; saveBitmap creates it if
				// needed.
				saveBitmap(file.getParent() + File.separator, file.getName(), bitmap);
			} catch (IOException e) {
				// 缓存写不进去时仍显示下载到的图片，下次重新下载
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 删除某题缓存的答题卡图片(与 returnBitMap 同一路径)
	 */
	public static void DeletePic(String ksh, String testh, String kmh, String xth) {
		File file = new File(getDtkPath(ksh, testh, kmh, xth));
		if (file.exists()) {
			// The result of delete is ignored. A file that could not be removed is still found by
			// returnBitMap.
			file.delete();
		}
	}

	/**
	 * 图片以JPEG保存为 dir+name，目录不存在时创建
	 */
	public static void saveBitmap(String dir, String name, Bitmap bitmap)
			throws IOException {
		File folder = new File(dir);
		// mkdirs also creates missing parent directories. Failure is reported here rather than as
		// a later file error.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("无法创建目录：" + dir);
		}
		File file = new File(folder, name);
		// The JPEG is written at quality 100. The stream is closed in finally even when compress
		// fails.
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				throw new IOException("图片保存失败：" + file);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	private static String getDtkPath(String ksh, String testh, String kmh, String xth) {
		// For example, ksh 1001, testh 2, kmh 3 and xth 4 give
		// /mnt/sdcard/temp/eb/dtk/1001_2_3/4.jpg.
		return DTK_DIR + ksh + "_" + testh + "_" + kmh + "/" + xth + ".jpg";
	}

	private static String getAppUrl() {
		return ParamProviderFactory.getParamProvider().getAppURL();
	}

	private static boolean isAbsolute(String url) {
		// Absolute means a scheme prefix such as http: or data:, or a protocol-relative address
		// starting with //.
		return url.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*") || url.startsWith("//");
	}

	/**
	 * 相对地址按浏览器的规则对应用地址解析：如应用地址 http://h/app 时，"res.do?rt=x" 得
	 * http://h/app/res.do?rt=x，"/img/a.png" 得 http://h/img/a.png。
	 */
	private static String joinUrl(String base, String path) {
		try {
			return new URL(new URL(base.endsWith("/") ? base : base + "/"), path).toString();
		} catch (MalformedURLException e) {
			return base + "/" + path;
		}
	}
}
