/*
 * Serializable holder that combines a User, a profile list and an arbitrary user object. getUserid
 * and getUserName read through to the User and give null when none is set.
 */
package eb.user.model;

import eb.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * 客户端保存的登录用户: 基本信息、用户设置和用户对象(学生、家长、教师等)
 */
public class ClientUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private User user;
	private List<TUserProfile> vProfile;
	/**
	 * Serializing a ClientUser needs this object and the profile entries to be serializable too,
	 * or writeObject throws NotSerializableException.
	 */
	private Object userObject;

	public ClientUser() {
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<TUserProfile> getvProfile() {
		return vProfile;
	}

	public void setvProfile(List<TUserProfile> vProfile) {
		this.vProfile = vProfile;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public String getUserid() {
		return user == null ? null : user.getUserid();
	}

	public String getUserName() {
		return user == null ? null : user.getUserName();
	}
}
