/*
 * Extends User with the data returned by a login: the server time, an arbitrary serializable user
 * object, a status code from the STATUS_ constants, a session id and a list of profile records.
 */
package eb.user;

import eb.user.model.TUserProfile;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class LoginUser extends User {
	
	public static final short STATUS_LOGINED = 0;
	public static final short STATUS_MAXUSERLIMITED = 1;
	public static final short STATUS_FOURCELOGOUT = 2;
	public static final short STATUS_REPEATLOGIN = 3;
	public static final short STATUS_MULTIUSER = 4;

	private static final long serialVersionUID = 1L;

	/**
	 * A flag value of 0, read from User, counts as a first login.
	 */
	public boolean isFirstLogin() {
		return getFlag() == 0;
	}

	private Timestamp serverTime;
	private Serializable userObject;
	private short status;
	private String sessionId;
	private List<TUserProfile> vUserProfile;

	public Timestamp getServerTime() {
		return serverTime;
	}

	public void setServerTime(Timestamp serverTime) {
		this.serverTime = serverTime;
	}

	public Object getUserObject() {
		return userObject;
	}

	/**
	 * The cast throws ClassCastException for a non-Serializable object, which keeps the field
	 * serializable; null passes through.
	 */
	public void setUserObject(Object userObject) {
		this.userObject = (Serializable) userObject;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public List<TUserProfile> getvUserProfile() {
		return vUserProfile;
	}

	public void setvUserProfile(List<TUserProfile> vUserProfile) {
		this.vUserProfile = vUserProfile;
	}
}
