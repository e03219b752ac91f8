/*
 * Keeps the logged-in user and the app and user directories in static fields shared across the
 * client. getClientUser is the checked accessor and first tries Login.relogin when no user is
 * held.
 */
package eb.client;

import eb.android.user.Login;
import eb.user.model.ClientUser;

import java.sql.Timestamp;

/**
 * 客户端的当前登录用户与目录
 */
public class ClientLoginUser {

	/** 当前登录的用户, 未登录为 null */
	public static ClientUser user;
	/** 应用目录(如 /sdcard/temp/eb/包名), 没有存储卡时为 null */
	public static String curDir;
	/** 当前用户的目录 curDir/用户名 */
	public static String userDir;
	/** 登录时的服务器时间 */
	public static Timestamp loginTime;

	/**
	 * 当前用户. 内存中没有时(如应用进程被系统回收后)用本机保存的账号重新登录
	 * 
	 * @throws Exception 重新登录失败或从未登录
	 */
	public static ClientUser getClientUser() throws Exception {
		if (user == null) {
			Login.relogin();
		}
		if (user == null) {
			throw new Exception("用户未登录或会话已过期,请重新登录");
		}
		return user;
	}

	public static String getUserid() {
		// Reads the field into a local so that a concurrent logout nulling user between the check
		// and the call cannot cause a NullPointerException.
		ClientUser u = user;
		return u == null ? null : u.getUserid();
	}

	public static String getSid() {
		ClientUser u = user;
		return u == null || u.getUser() == null ? null : u.getUser().getSid();
	}

	public static String getUserDir() {
		return userDir;
	}
}
