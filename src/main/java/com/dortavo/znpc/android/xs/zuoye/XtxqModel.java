/*
 * Holds one 小题's display data: the HTML handed to the WebView in imgpath, the student's 得分 in cj,
 * the class average 班均分 in bjf and the text shown as tth, plus da, pxh and zxks. Being
 * Serializable lets a list of these travel in an Intent's extras to Xtxx, which reads it back
 * under "xtxqList".
 */
package com.dortavo.znpc.android.xs.zuoye;

import java.io.Serializable;

public class XtxqModel implements Serializable {
	private String imgpath;
    private String da;
    private double bjf;
    private double cj;
    private String tth;
    private String pxh;
    private short zxks;
	public String getDa() {
		return da;
	}
	public void setDa(String da) {
		this.da = da;
	}
	public double getBjf() {
		return bjf;
	}
	public void setBjf(double bjf) {
		this.bjf = bjf;
	}
	public double getCj() {
		return cj;
	}
	public void setCj(double cj) {
		this.cj = cj;
	}
	public String getTth() {
		return tth;
	}
	public void setTth(String tth) {
		this.tth = tth;
	}
	public String getPxh() {
		return pxh;
	}
	public void setPxh(String pxh) {
		this.pxh = pxh;
	}
	public short getZxks() {
		return zxks;
	}
	public void setZxks(short zxks) {
		this.zxks = zxks;
	}
	public String getImgpath() {
		return imgpath;
	}
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	
}
