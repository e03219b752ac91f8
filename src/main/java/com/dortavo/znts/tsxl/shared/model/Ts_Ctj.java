/*
 * Carries one wrong question from a student's error book between client and server. It holds where
 * the question came from, the student's and the standard answers, three scores, the error grading,
 * the error type and the mastery state. Apart from get/set pairs, the only logic is getCwjbmc,
 * which turns an error-level code into a display label.
 */
package com.dortavo.znts.tsxl.shared.model;

import eb.io.Serializable;

/**
 * 学生错题集中的一道错题.
 * 来源类别 lylb: 1 考试, 2 系统作业, 3 自己拍照; 错误级别 cwjb: 1 轻微, 2 一般, 3 严重, 4 0分.
 */
public class Ts_Ctj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String ksh;
	private String kmh;
	private short lylb;
	private String lyh; // 来源号(考试时为 testh)
	private String testmc;
	private String testjc;
	private String sjtm; // 试卷中的题号
	private String sth;
	private String tk_sth; // 题库试题号
	/**
	 * Primitive short that defaults to 0, so an object whose kgt was never set does not count as
	 * objective.
	 */
	private short kgt; // 1 为客观题
	private String zdda;
	private String bzda;
	private String dtk; // 答题卡图片
	/**
	 * The getter returns the stored array itself, so editing it changes this object.
	 */
	private byte[] dtkPic;
	/**
	 * dfl, bdfl and qtdfl are primitive doubles, so a score that was never set reads 0.0 and
	 * cannot be told apart from a real zero.
	 */
	private double dfl;
	private double bdfl;
	private double qtdfl;
	/**
	 * A new object has cwjb 0, which getCwjbmc labels as unknown.
	 */
	private short cwjb;
	/**
	 * cwlx and cwlxmc are set independently; nothing here keeps the two in step.
	 */
	private String cwlx;
	private String cwlxmc;
	/**
	 * A new object reads 0 here, the same value as not mastered.
	 */
	private short zwzt; // 掌握状态: 0 未掌握, 1 已掌握
	private String memo;

	/**
	 * 错误级别的名称
	 */
	public static String getCwjbmc(short cwjb) {
		// Static, so a raw code from a row can be labelled without building a Ts_Ctj. Codes 1 to 4
		// each map to one label, e.g. 3 gives the severe label. Any other value, including 0 or a
		// negative, gives the unknown label.
		switch (cwjb) {
		case 1:
			return "轻微";
		case 2:
			return "一般";
		case 3:
			return "严重";
		case 4:
			return "0分";
		default:
			return "未知";
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKsh() {
		return ksh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public short getLylb() {
		return lylb;
	}

	public void setLylb(short lylb) {
		this.lylb = lylb;
	}

	public String getLyh() {
		return lyh;
	}

	public void setLyh(String lyh) {
		this.lyh = lyh;
	}

	public String getTestmc() {
		return testmc;
	}

	public void setTestmc(String testmc) {
		this.testmc = testmc;
	}

	public String getTestjc() {
		return testjc;
	}

	public void setTestjc(String testjc) {
		this.testjc = testjc;
	}

	public String getSjtm() {
		return sjtm;
	}

	public void setSjtm(String sjtm) {
		this.sjtm = sjtm;
	}

	public String getSth() {
		return sth;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}

	public String getTk_sth() {
		return tk_sth;
	}

	public void setTk_sth(String tk_sth) {
		this.tk_sth = tk_sth;
	}

	public short getKgt() {
		return kgt;
	}

	public void setKgt(short kgt) {
		this.kgt = kgt;
	}

	public String getZdda() {
		return zdda;
	}

	public void setZdda(String zdda) {
		this.zdda = zdda;
	}

	public String getBzda() {
		return bzda;
	}

	public void setBzda(String bzda) {
		this.bzda = bzda;
	}

	public String getDtk() {
		return dtk;
	}

	public void setDtk(String dtk) {
		this.dtk = dtk;
	}

	public byte[] getDtkPic() {
		return dtkPic;
	}

	public void setDtkPic(byte[] dtkPic) {
		this.dtkPic = dtkPic;
	}

	public double getDfl() {
		return dfl;
	}

	public void setDfl(double dfl) {
		this.dfl = dfl;
	}

	public double getBdfl() {
		return bdfl;
	}

	public void setBdfl(double bdfl) {
		this.bdfl = bdfl;
	}

	public double getQtdfl() {
		return qtdfl;
	}

	public void setQtdfl(double qtdfl) {
		this.qtdfl = qtdfl;
	}

	public short getCwjb() {
		return cwjb;
	}

	public void setCwjb(short cwjb) {
		this.cwjb = cwjb;
	}

	public String getCwlx() {
		return cwlx;
	}

	public void setCwlx(String cwlx) {
		this.cwlx = cwlx;
	}

	public String getCwlxmc() {
		return cwlxmc;
	}

	public void setCwlxmc(String cwlxmc) {
		this.cwlxmc = cwlxmc;
	}

	public short getZwzt() {
		return zwzt;
	}

	public void setZwzt(short zwzt) {
		this.zwzt = zwzt;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
