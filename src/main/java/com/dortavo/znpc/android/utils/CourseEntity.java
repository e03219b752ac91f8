/*
 * Plain data holder for one timetable row: a section id, six weekday course texts, six matching
 * notes, and a creator and creation time. Every field has a getter. id, the courses and the notes
 * also have setters, but cjr and cjsj have getters only, so through this class's methods they
 * always read null.
 */
package com.dortavo.znpc.android.utils;

/**
 * 课程表的一节(section): 节次 id, 星期一到星期六的课程和备注(bz); 课程表的创建人和创建时间
 */
public class CourseEntity {

	/**
	 * Section number of this row in the timetable.
	 */
	private int id;
	private String monday;
	private String tuesday;
	private String wednesday;
	private String thursday;
	private String friday;
	private String saturday;
	// 备注
	private String bzMonday;
	private String bzTuesday;
	private String bzWednesday;
	private String bzThursday;
	private String bzFriday;
	private String bzSaturday;
	// 创建人，创建时间
	private String cjr;
	private String cjsj;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMonday() {
		return monday;
	}

	public void setMonday(String monday) {
		this.monday = monday;
	}

	public String getTuesday() {
		return tuesday;
	}

	public void setTuesday(String tuesday) {
		this.tuesday = tuesday;
	}

	public String getWednesday() {
		return wednesday;
	}

	public void setWednesday(String wednesday) {
		this.wednesday = wednesday;
	}

	public String getThursday() {
		return thursday;
	}

	public void setThursday(String thursday) {
		this.thursday = thursday;
	}

	public String getFriday() {
		return friday;
	}

	public void setFriday(String friday) {
		this.friday = friday;
	}

	public String getSaturday() {
		return saturday;
	}

	public void setSaturday(String saturday) {
		this.saturday = saturday;
	}

	public String getBzMonday() {
		return bzMonday;
	}

	public void setBzMonday(String bzMonday) {
		this.bzMonday = bzMonday;
	}

	public String getBzTuesday() {
		return bzTuesday;
	}

	public void setBzTuesday(String bzTuesday) {
		this.bzTuesday = bzTuesday;
	}

	public String getBzWednesday() {
		return bzWednesday;
	}

	public void setBzWednesday(String bzWednesday) {
		this.bzWednesday = bzWednesday;
	}

	public String getBzThursday() {
		return bzThursday;
	}

	public void setBzThursday(String bzThursday) {
		this.bzThursday = bzThursday;
	}

	public String getBzFriday() {
		return bzFriday;
	}

	public void setBzFriday(String bzFriday) {
		this.bzFriday = bzFriday;
	}

	public String getBzSaturday() {
		return bzSaturday;
	}

	public void setBzSaturday(String bzSaturday) {
		this.bzSaturday = bzSaturday;
	}

	public String getCjr() {
		return cjr;
	}

	public String getCjsj() {
		return cjsj;
	}
}
