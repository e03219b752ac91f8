/*
 * Builds a record that combines the class fields of the logged-in user's student with values the
 * caller supplies. getStudentEntity asks getBaseInfo for a map keyed "cjr", "bjh", "njh", "xdh"
 * and "xxh", copies the four integer entries into the new record, and sets the other fields from
 * its arguments. getBaseInfo branches on the LoginUser role: a student uses its own Student, a
 * parent resolves a Student through ZnpcApplication with the given Context, and any other user
 * fills only "cjr", leaving the integers at 0.
 */
package com.dortavo.znpc.android.db;

import android.content.Context;

import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.Xsbj;

import java.util.HashMap;
import java.util.Map;

public class StudentEntity {
	private int bjh;
	private String cjr;
	private String cjsj;
	private String cjrid;
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getCjrid() {
		return cjrid;
	}
	public void setCjrid(String cjrid) {
		this.cjrid = cjrid;
	}

	private int xdh;
	private int xxh;
	private int njh;
	private String kcbmz;
	private String xml;
	private int xz;
	private String userid;
	private String path;

	public int getXdh() {
		return xdh;
	}
	public void setXdh(int xdh) {
		this.xdh = xdh;
	}
	public int getXxh() {
		return xxh;
	}
	public void setXxh(int xxh) {
		this.xxh = xxh;
	}
	public int getNjh() {
		return njh;
	}
	public void setNjh(int njh) {
		this.njh = njh;
	}
	public int getBjh() {
		return bjh;
	}
	public void setBjh(int bjh) {
		this.bjh = bjh;
	}
	public String getCjr() {
		return cjr;
	}
	public void setCjr(String cjr) {
		this.cjr = cjr;
	}
	public String getCjsj() {
		return cjsj;
	}
	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}
	public String getXml() {
		return xml;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
	public String getKcbmz() {
		return kcbmz;
	}
	public void setKcbmz(String kcbmz) {
		this.kcbmz = kcbmz;
	}
	public int getXz() {
		return xz;
	}
	public void setXz(int xz) {
		this.xz = xz;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * 获取学生信息
	 * @param kcbmz
	 * @param xz
	 * @param xml
	 * @param cjr
	 * @param cjsj
	 * @param context
	 * @param userid
	 * @return
	 */
	public static StudentEntity getStudentEntity(String kcbmz, int xz, String xml, String cjr, String cjsj, Context context, String userid) {
		// The path and cjrid fields are not set here and stay null, and the map's "cjr" entry is
		// ignored in favour of the cjr argument.
		StudentEntity studentEntity = new StudentEntity();
		Map<String, Object> studentInfo = getBaseInfo(context);
		// Each cast unboxes an Integer from the map; getBaseInfo always puts all four keys, so no
		// entry is null.
		studentEntity.setBjh((int) studentInfo.get("bjh"));
		studentEntity.setNjh((int) studentInfo.get("njh"));
		studentEntity.setXdh((int) studentInfo.get("xdh"));
		studentEntity.setXxh((int) studentInfo.get("xxh"));
		studentEntity.setKcbmz(kcbmz);
		studentEntity.setXz(xz);
		studentEntity.setXml(xml);
		studentEntity.setCjr(cjr);
		studentEntity.setCjsj(cjsj);
		studentEntity.setUserid(userid);
		return studentEntity;
	}

	/**
	 * Returns a new map with exactly five keys; the integers stay 0 when the role has no student
	 * or when the student has no current Xsbj.
	 */
	public static Map<String, Object> getBaseInfo(Context context) {
		Map<String, Object> studentInfo = new HashMap<String, Object>();
		String cjr = "";
		int bjh = 0;
		int njh = 0;
		int xdh = 0;
		int xxh = 0;
		if (LoginUser.isStudent()) {
			Student student = LoginUser.getStudent();
			cjr = student.getName();
			Xsbj xsbj = student.getCurrXsbj();
			if (xsbj != null) {
				// Values are read through shortValue() and widened back to int, so only values
				// between -32768 and 32767 come through unchanged.
				bjh = xsbj.getBjh().shortValue();
				njh = xsbj.getNjh().shortValue();
				xdh = xsbj.getXdh().shortValue();
			}
			// xxh comes from the Student itself, so it is set even when the current Xsbj is null
			// and the class fields stay 0.
			xxh = student.getXxh();
		} else if (LoginUser.isParent()) {
			// Only this branch needs the Context, which is passed to ZnpcApplication to find the
			// parent's student.
			Student student = ZnpcApplication.getStudent(LoginUser.getParent(), context);
			cjr = student.getName();
			Xsbj xsbj = student.getCurrXsbj();
			if (xsbj != null) {
				bjh = xsbj.getBjh().shortValue();
				njh = xsbj.getNjh().shortValue();
				xdh = xsbj.getXdh().shortValue();
			}
			xxh = student.getXxh();
		} else if (LoginUser.isTeacher()) {
			// A teacher gets the teacher id in cjr and 0 for all four integers.
			cjr = LoginUser.getTeacher().getTeacherId();
		} else {
			// Any other role falls back to the plain user id.
			cjr = LoginUser.getUserid();
		}
		studentInfo.put("cjr", cjr);
		studentInfo.put("bjh", bjh);
		studentInfo.put("njh", njh);
		studentInfo.put("xdh", xdh);
		studentInfo.put("xxh", xxh);
		return studentInfo;
	}

}
