/*
 * Implements IUserMsgParser by only logging the session id and the user object's class name, or
 * null, under the LOGIN tag.
 */
package eb.android.user;

import android.util.Log;

import eb.user.IUserMsgParser;

/**
 * 默认的用户信息解析: 用户对象已由 Login 放入 ClientLoginUser, 此处只记录日志
 */
public class DefaultUserMsgParser implements IUserMsgParser {

	private static final String TAG = "LOGIN";

	@Override
	public void parseUserMsg(String sid, Object userObject) {
		Log.i(TAG, "登录用户:" + sid + ", 用户对象:" + (userObject == null ? null : userObject.getClass().getName()));
	}
}
