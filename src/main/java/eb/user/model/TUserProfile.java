/*
 * A serializable bean for one user setting: under a user id and a system code, the value of one
 * named parameter. It has only a no-argument constructor and plain accessors, so each field is
 * null until it is set.
 */
package eb.user.model;

import java.io.Serializable;

/**
 * 用户的一项通用设置: 某个系统(xtdm 系统代码)中参数 key 的值 value
 */
public class TUserProfile implements Serializable {

	/**
	 * The fixed serialization version keeps stored or sent instances readable as long as the
	 * fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;//用户名
	private String xtdm;//系统代码
	private String key;//参数名
	private String value;//参数值

	public TUserProfile() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getXtdm() {
		return xtdm;
	}

	public void setXtdm(String xtdm) {
		this.xtdm = xtdm;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
