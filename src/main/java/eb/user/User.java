/*
 * A serializable bean of login details: identity, session, token, server and client addresses, and
 * a login flag. Its plain getters and setters store values without checking them.
 */
package eb.user;

import java.io.Serializable;

/**
 * 登录用户的基本信息
 */
public class User implements Serializable {

	/**
	 * Kept fixed so serialized User objects stay readable while the class changes compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;//用户名
	private String sid;//会话标识
	private String userName;//姓名
	/**
	 * A Short, so it can be null when no type is set, unlike flag, which is a primitive.
	 */
	private Short uty;//用户类型
	private String token;//登录令牌(也是即时通讯的密码)
	private String serverIp;
	/**
	 * Primitive fields default to 0, so a new User has port 0 and flag 0.
	 */
	private int serverPort;
	private String clientIp;
	private String localIp;
	private short flag;//0：首次登录

	public User() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Short getUty() {
		return uty;
	}

	public void setUty(Short uty) {
		this.uty = uty;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public short getFlag() {
		return flag;
	}

	public void setFlag(short flag) {
		this.flag = flag;
	}
}
