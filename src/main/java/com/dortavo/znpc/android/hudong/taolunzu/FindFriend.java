/*
 * Holds one person returned by a friend search and is serializable so it can travel in an Intent
 * extra, which is how FindFriendDataActivity reads it. Which of the three class lists applies
 * depends on type: jsBj for a teacher, xsBj for a student and jzXs for a parent.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import java.io.Serializable;
import java.util.List;

/**
 * 查找到的人: 教师、学生或家长
 */
public class FindFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 用户名
	private String xm;// 姓名
	private String xx;// 学校名称
	/**
	 * FindFriendDataActivity treats any value other than 0 or 1 as a parent.
	 */
	private short type;// 0：教师；1：学生；2：家长
	private List<TTeachBjSet> jsBj;// 教师担任的班级
	private List<Tksbj> xsBj;// 学生所在的班级
	private List<Friend_xs> jzXs;// 家长的孩子

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getXx() {
		return xx;
	}

	public void setXx(String xx) {
		this.xx = xx;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public List<TTeachBjSet> getJsBj() {
		return jsBj;
	}

	public void setJsBj(List<TTeachBjSet> jsBj) {
		this.jsBj = jsBj;
	}

	public List<Tksbj> getXsBj() {
		return xsBj;
	}

	public void setXsBj(List<Tksbj> xsBj) {
		this.xsBj = xsBj;
	}

	public List<Friend_xs> getJzXs() {
		return jzXs;
	}

	public void setJzXs(List<Friend_xs> jzXs) {
		this.jzXs = jzXs;
	}
}
