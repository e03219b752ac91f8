/*
 * Stores app settings in AppParam.properties under ClientLoginUser.curDir through PropertyWriter's
 * string and boolean accessors. One shared instance is created lazily. Account and password values
 * pass through encode/decode: DESede encryption, then URL-safe Base64, over UTF-8 bytes. URLs,
 * flags and device details are stored in plain text. Callers such as AndroidUtils call save()
 * after changing values.
 */
package eb.android;

import eb.client.ClientLoginUser;
import eb.io.PropertyWriter;
import eb.pub.Base64;
import eb.pub.Secret;

import java.io.File;

public class AppParam extends PropertyWriter {
	private static final String K_SPEC_APP_URL = "SpecAppURL";
	private static final String K_SPEC_UPDATE_URL = "SpecUpdateURL";
	private static final String K_REMEMBER_ACCOUNT = "RememberAccount";
	private static final String K_REMEMBER_PASSWORD = "RememberPassword";
	private static final String K_ACCOUNT = "Account";
	private static final String K_PASSWORD = "Password";
	private static final String K_SPEC_APP_USER = "SpecAppUser";
	private static final String K_LOGIN_ACCOUNT = "login_account";
	private static final String K_LOGIN_PWD = "login_pwd";
	private static final String K_LOGIN_USEACCOUNT = "login_useaccount";
	private static final String K_LOGIN_DEVICEID = "login_deviceid";
	private static final String K_LOGIN_MODEL = "login_model";
	private static final String K_LOGIN_SIM = "login_sim";
	private static final String K_LOGIN_PHONE = "login_phone";
	private static final String K_LOGIN_CHECKDEVICE = "login_checkdevice";
	private static final String K_LOGOUT = "logout";
	private static final String K_QY = "qy";
	private static final String K_SPEC_IM_APPID = "SpecImAppID";

	/**
	 * A single cipher serves both encode and decode, so stored secrets read back only with this
	 * same key.
	 */
	private static final Secret SC = Secret.getDESedeSecret("YOUR_DESEDE_KEY_HERE");
	private static AppParam instance = null;

	/**
	 * Creates the instance on the first call; every later call returns that same object, so all
	 * setters share one property set.
	 */
	public static AppParam getInstance() {
		if (instance == null) {
			instance = new AppParam();
		}
		return instance;
	}

	/**
	 * The path is fixed when getInstance first runs, so ClientLoginUser.curDir must be set before
	 * that.
	 */
	private AppParam() {
		super(ClientLoginUser.curDir + File.separator + "AppParam.properties");
	}

	/**
	 * Null and empty strings pass through unchanged. If any step throws, the exception is
	 * swallowed and the plain value is returned and stored as is.
	 */
	private static String encode(String value) {
		if (value != null && !"".equals(value)) {
			try {
				value = Base64.encodeURL(SC.encode(value.getBytes("UTF-8")));
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * Reverses encode: URL-safe Base64 decoding, then decryption, then UTF-8 decoding. If any step
	 * throws, the stored string is returned unchanged.
	 */
	private static String decode(String value) {
		if (value != null && !"".equals(value)) {
			try {
				byte[] datas = Base64.decodeURL(value);
				datas = SC.decode(datas);
				value = new String(datas, "UTF-8");
			} catch (Exception e) {
			}
		}
		return value;
	}

	public String getSecretValue(String key) {
		return decode(getString(key));
	}

	public void addSecretProperty(String key, String value) {
		setString(key, encode(value));
	}

	public String getSpecAppUrl() {
		return getString(K_SPEC_APP_URL);
	}

	public void setSpecAppUrl(String url) {
		String value = url;
		if (url == null) {
			value = "";
		} else if (!"".equals(url)) {
			if (!url.toLowerCase().startsWith("http")) {
				value = "http://" + url;
			}
		}
		setString(K_SPEC_APP_URL, value);
	}

	public String getSpecUpdateUrl() {
		return getString(K_SPEC_UPDATE_URL);
	}

	/**
	 * Applies the same null and prefix rules as setSpecAppUrl.
	 */
	public void setSpecUpdateURL(String url) {
		String value = url;
		if (url == null) {
			value = "";
		} else if (!"".equals(url)) {
			if (!url.toLowerCase().startsWith("http")) {
				value = "http://" + url;
			}
		}
		setString(K_SPEC_UPDATE_URL, value);
	}

	/**
	 * Defaults to true when the key is absent.
	 */
	public boolean isRememberAccount() {
		return getBoolean(K_REMEMBER_ACCOUNT, true);
	}

	public void setRememberAccount(boolean isRemember) {
		// Stored as "true"/"false", whereas the login and logout flags below are stored as
		// "1"/"0".
		setString(K_REMEMBER_ACCOUNT, isRemember ? "true" : "false");
	}

	public boolean isRememberPassword() {
		return getBoolean(K_REMEMBER_PASSWORD, true);
	}

	public void setRememberPassword(boolean isRemember) {
		setString(K_REMEMBER_PASSWORD, isRemember ? "true" : "false");
	}

	/**
	 * These Account and Password keys hold encrypted values and are separate from the
	 * RememberAccount and RememberPassword flag keys.
	 */
	public String getRememberAccount() {
		return getSecretValue(K_ACCOUNT);
	}

	public void setRememberAccount(String account) {
		addSecretProperty(K_ACCOUNT, account);
	}

	public String getRememberPassword() {
		return getSecretValue(K_PASSWORD);
	}

	public void setRememberPassword(String pwd) {
		addSecretProperty(K_PASSWORD, pwd);
	}

	public String getAppUser() {
		return getString(K_SPEC_APP_USER);
	}

	public void setAppUser(String user) {
		setString(K_SPEC_APP_USER, user);
	}

	/**
	 * The login account and password are encrypted; the device id, model, SIM and phone values
	 * below are stored in plain text.
	 */
	public void setLoginAccount(String user) {
		addSecretProperty(K_LOGIN_ACCOUNT, user);
	}

	public String getLoginAccount() {
		return getSecretValue(K_LOGIN_ACCOUNT);
	}

	public void setLoginPwd(String pwd) {
		addSecretProperty(K_LOGIN_PWD, pwd);
	}

	public String getLoginPwd() {
		return getSecretValue(K_LOGIN_PWD);
	}

	public void setLoginUseAccount(boolean useAccount) {
		setString(K_LOGIN_USEACCOUNT , useAccount?"1":"0");
	}

	/**
	 * Defaults to false when the key is absent.
	 */
	public boolean isLoginUseAccount() {
		return getBoolean(K_LOGIN_USEACCOUNT , false);
	}

	public void setLoginDeviceId(String deviceId) {
		setString(K_LOGIN_DEVICEID, deviceId);
	}

	public String getLoginDeviceId() {
		return getString(K_LOGIN_DEVICEID);
	}

	public void setLoginModel(String model) {
		setString(K_LOGIN_MODEL, model);
	}

	public String getLoginModel() {
		return getString(K_LOGIN_MODEL);
	}

	public void setLoginSim(String sim) {
		setString(K_LOGIN_SIM, sim);
	}

	public String getLoginSim() {
		return getString(K_LOGIN_SIM);
	}

	public void setLoginPhone(String phone) {
		setString(K_LOGIN_PHONE, phone);
	}

	public String getLoginPhone() {
		return getString(K_LOGIN_PHONE);
	}

	public void setLoginCheckDevice(boolean checkDevice) {
		setString(K_LOGIN_CHECKDEVICE, checkDevice ? "1" : "0");
	}

	public boolean isLoginCheckDevice() {
		return getBoolean(K_LOGIN_CHECKDEVICE, false);
	}

	public void setLogout(boolean isLogout) {
		setString(K_LOGOUT, isLogout ? "1" : "0");
	}

	public boolean isLogout() {
		return getBoolean(K_LOGOUT, false);
	}

	public void setQy(String qy) {
		setString(K_QY, qy);
	}

	public String getQy() {
		return getString(K_QY);
	}

	public void setSpecImAppID(String imAppID) {
		setString(K_SPEC_IM_APPID, imAppID);
	}

	public String getSpecImAppID() {
		return getString(K_SPEC_IM_APPID);
	}

}
