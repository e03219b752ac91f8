package server.login;

import eb.user.UserService;
import eb.user.model.TUserProfile;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import server.Data;
import server.SchoolServer;
import server.Session;

/**
 * Stand-in for the school server: the logged-in user's account (log out, force out a login left on
 * another device, change password, mobile and e-mail). Logins are the sessions that
 * AndroidLoginServiceImpl filled.
 */
public class UserServiceImpl implements UserService {

	/** 强制退出: called in the session of the login to end (the app sends that session's cookie) */
	@Override
	public void fourceLogout(String userid) throws Exception {
		Session s = SchoolServer.getSession();
		if (userid == null || !userid.equals(s.getAttribute(AndroidLoginServiceImpl.A_USERID))) {
			throw new Exception(AndroidLoginServiceImpl.SESSION_LOST);
		}
		s.invalidate();
	}

	/** ends the login with this sid (whatever session it is in) */
	@Override
	public void logout(String sid) throws Exception {
		for (Session s : SchoolServer.getSessions()) {
			if (sid != null && sid.equals(s.getAttribute(AndroidLoginServiceImpl.A_SID))) {
				s.invalidate();
			}
		}
	}

	/** ends the login of userId with the sid sessionId (used when its session cannot be reached) */
	@Override
	public void setLoginUserFoceLogout(String sessionId, String userId) throws Exception {
		for (Session s : SchoolServer.getSessions()) {
			if (sessionId != null && sessionId.equals(s.getAttribute(AndroidLoginServiceImpl.A_SID))
					&& userId != null && userId.equals(s.getAttribute(AndroidLoginServiceImpl.A_USERID))) {
				s.invalidate();
			}
		}
	}

	/** a value of the caller's login session; "会话丢失..." when the caller is not logged in */
	@Override
	public Serializable getValueFromSession(String name) {
		AndroidLoginServiceImpl.getLoginUserid();
		Object v = SchoolServer.getSession().getAttribute(name);
		return v instanceof Serializable ? (Serializable) v : null;
	}

	/** @return 1 changed, 0 the old password is wrong */
	@Override
	public int changePassword(String userid, String oldPassword, String newPassword) throws Exception {
		Map<String, Object> row = ownRow(userid);
		if (oldPassword == null || !oldPassword.equals(Data.str(row, "pwd")) || newPassword == null
				|| newPassword.isEmpty()) {
			return 0;
		}
		row.put("pwd", newPassword);
		return 1;
	}

	/** @return 1 changed, 0 the password is wrong; an empty mobile or e-mail keeps the old one */
	@Override
	public int changeMobileEmail(String userId, String newMobile, String newEmail, String oldPassword)
			throws Exception {
		Map<String, Object> row = ownRow(userId);
		if (oldPassword == null || !oldPassword.equals(Data.str(row, "pwd"))) {
			return 0;
		}
		if (newMobile != null && !newMobile.isEmpty()) {
			row.put("mobile", newMobile);
		}
		if (newEmail != null && !newEmail.isEmpty()) {
			row.put("email", newEmail);
		}
		return 1;
	}

	/** the users row of userid, who must be the caller's login */
	private static Map<String, Object> ownRow(String userid) throws Exception {
		if (userid == null || !userid.equals(AndroidLoginServiceImpl.getLoginUserid())) {
			throw new Exception("只能修改本人的账号");
		}
		return AndroidLoginServiceImpl.getLoginUserRow();
	}

	@Override
	public int getOnlineUserNum() {
		throw new UnsupportedOperationException("替身未实现: getOnlineUserNum");
	}

	@Override
	public int saveCookie(String paramString1, String paramString2) throws Exception {
		throw new UnsupportedOperationException("替身未实现: saveCookie");
	}

	@Override
	public void firstChangePassword(String userId, String oldPassword, String newPassword) throws Exception {
		throw new UnsupportedOperationException("替身未实现: firstChangePassword");
	}

	@Override
	public List<TUserProfile> getUserProfile(String userId) throws Exception {
		throw new UnsupportedOperationException("替身未实现: getUserProfile");
	}
}
