/*
 * Resolves settings in layers: a non-empty value saved on the device through AppParam wins,
 * otherwise the bundled properties given to the constructor are used. The app and update URLs
 * first check the region-specific values in AppParam. The IM domain and app ID can also be
 * overridden in memory through the setters, which is why those accessors are synchronized.
 */
package eb.client;

import eb.android.AppParam;
import eb.pub.Utils;

import java.util.Properties;

/**
 * 应用参数. 取值先看本机的 AppParam(用户选的区域等, 保存在 curDir/AppParam.properties),
 * 没有再用随应用发布的设置文件 assets/param.properties. 设置文件的键:
 * <ul>
 * <li>AppURL: 默认的应用地址(没有选区域时用)</li>
 * <li>QyCodeURL: 区域列表服务的地址</li>
 * <li>UpdateVersionURL / UpdateApkURL: 升级描述文件与升级包的地址, 空则由应用地址推出</li>
 * <li>ImDomain / ImAppID: 即时通讯的域名与应用标识(登录后由系统参数覆盖)</li>
 * <li>UserMsgParserImplClass: 登录后解析用户信息的类, 空则不解析</li>
 * <li>UseUpperUserid: 用户名是否转为大写(true/false)</li>
 * </ul>
 */
public class ParamProvider {

	public static final String K_APP_URL = "AppURL";
	public static final String K_UPDATE_VERSION_URL = "UpdateVersionURL";
	public static final String K_UPDATE_APK_URL = "UpdateApkURL";
	public static final String K_IM_DOMAIN = "ImDomain";
	public static final String K_IM_APPID = "ImAppID";
	public static final String K_USER_MSG_PARSER = "UserMsgParserImplClass";
	public static final String K_USE_UPPER_USERID = "UseUpperUserid";

	private final Properties settings;
	/**
	 * Both stay null until set after login; while null, their getters fall back to AppParam and
	 * the settings file.
	 */
	private String imDomain;
	private String imAppID;

	public ParamProvider(Properties settings) {
		this.settings = settings;
	}

	/**
	 * 参数值: 本机 AppParam 中有值时用它, 否则取设置文件
	 */
	public String getValue(String key) {
		// An empty device value counts as missing and falls through to the file; the result is
		// trimmed, and empty becomes null.
		String v = AppParam.getInstance().getString(key);
		if (Utils.isEmpty(v)) {
			v = settings.getProperty(key);
		}
		return Utils.isEmpty(v) ? null : v.trim();
	}

	/**
	 * 应用(服务器)地址: 用户选定区域的地址, 没有时用设置文件的 AppURL; 不以"/"结尾
	 */
	public String getAppURL() {
		String url = AppParam.getInstance().getSpecAppUrl();
		if (Utils.isEmpty(url)) {
			url = getValue(K_APP_URL);
		}
		// Removes every trailing slash, so "host/app//" becomes "host/app".
		return trimSlash(url);
	}

	public String getUpdateVersionURL() {
		String url = AppParam.getInstance().getSpecUpdateUrl();
		if (Utils.isEmpty(url)) {
			url = getValue(K_UPDATE_VERSION_URL);
		}
		// Unlike getAppURL, the result keeps any trailing slash.
		return url;
	}

	public String getUpdateApkURL() {
		return getValue(K_UPDATE_APK_URL);
	}

	public synchronized String getImDomain() {
		return imDomain != null ? imDomain : getValue(K_IM_DOMAIN);
	}

	public synchronized void setImDomain(String imDomain) {
		this.imDomain = imDomain;
	}

	/**
	 * 即时通讯的应用标识: 登录后设定的值, 否则用户所选区域的, 否则设置文件的
	 */
	public synchronized String getImAppID() {
		if (imAppID != null) {
			return imAppID;
		}
		String id = AppParam.getInstance().getSpecImAppID();
		return Utils.isEmpty(id) ? getValue(K_IM_APPID) : id;
	}

	public synchronized void setImAppID(String imAppID) {
		this.imAppID = imAppID;
	}

	public String getUserMsgParserImplClass() {
		return getValue(K_USER_MSG_PARSER);
	}

	public boolean isUseUpperUserid() {
		// Any value other than a case-insensitive "true", including a missing one, gives false.
		return "true".equalsIgnoreCase(getValue(K_USE_UPPER_USERID));
	}

	private static String trimSlash(String url) {
		while (url != null && url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
}
