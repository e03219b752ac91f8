/*
 * Holds one serializable record for a student's homework detail. Eight key fields (tth, xxh, njh,
 * xdh, bjh, kmh, ksh, xh) drive equals and hashCode, and the remaining fields carry the score,
 * answer, grading state, images and timestamps. The record can be built empty, from the key
 * fields, or from a Zy_Xszy. The pz bytes and the pgpz string are linked: setPz fills both, and
 * getPz prefers pgpz.
 */
package com.dortavo.znzy.zygl.shared.model;

import eb.io.Serializable;

import java.sql.Timestamp;
import java.util.List;

public class Zy_Xszymx implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String DA_SPLIT = "~!~";
	/**
	 * Constructors never apply this default, so tps stays null until setTps is called.
	 */
	public static final short DEFAULT_TPS = 1;
	
	/**
	 * These are boxed Short values 0, 1 and 2 for the lx field. Short caches -128 to 127, so ==
	 * against a boxed lx of the same value matches, but equals is the general comparison.
	 */
	public static final Short LX_PT = 0;
	public static final Short LX_YT = 1;
	public static final Short LX_CT = 2;
	private String tth;
	private Integer xxh;
	private Short njh;
	private Short xdh;
	private Short bjh;
	private String kmh;
	private String ksh;
	private Short xh;
	private Double cj;
	private Short tps;
	private byte[] pz;
	private String imgpath;
	private Short lx;
	private String bz;
	private String ksxm;
	private String zwh;
	private String sth;
	private Timestamp tjsj;
	private String pgpz;
	private String da;
	private Short pgzt;
	private Float bjf;
	private Short zxks;
	private String kgtda;
	private String imgpath2;
	private Short sfzmt; //是否指明题
	private Timestamp smsj; //扫描时间
	private Timestamp scsj; //上传时间
	private String smr;
	private Short xts;
	private Short zgts;
	private Short zyknum;
	private List<String> xshs; //学生学号列表
	public String getImgpath() {
		return imgpath;
	}
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	public Short getLx() {
		return lx;
	}
	public void setLx(Short lx) {
		this.lx = lx;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getKsxm() {
		return ksxm;
	}
	public void setKsxm(String ksxm) {
		this.ksxm = ksxm;
	}
	public String getZwh() {
		return zwh;
	}
	public void setZwh(String zwh) {
		this.zwh = zwh;
	}
	public String getSth() {
		return sth;
	}
	public void setSth(String sth) {
		this.sth = sth;
	}
	public Timestamp getTjsj() {
		return tjsj;
	}
	public void setTjsj(Timestamp tjsj) {
		this.tjsj = tjsj;
	}
	public String getPgpz() {
		return pgpz;
	}
	public void setPgpz(String pgpz) {
		this.pgpz = pgpz;
	}
	public String getDa() {
		// A null answer reads as an empty string, so callers never get null here, even though
		// setDa(null) still stores null.
		return da==null?"":da;
	}
	public void setDa(String da) {
		this.da = da;
	}
	public String getPgztCn(){
		// Only a value of exactly 1 gives 已批改; null, 0 or any other value gives 未批改. The null test
		// must come first because the == 1 comparison unboxes pgzt.
		return this.pgzt!=null&&this.pgzt==1?"已批改":"未批改";
	}
	public Short getPgzt() {
		return pgzt;
	}
	public void setPgzt(Short pgzt) {
		this.pgzt = pgzt;
	}
	public Float getBjf() {
		return bjf;
	}
	public void setBjf(Float bjf) {
		this.bjf = bjf;
	}
	public Short getZxks() {
		return zxks;
	}
	public void setZxks(Short zxks) {
		this.zxks = zxks;
	}
	
	public Zy_Xszymx(){
		
	}
	
	/**
	 * The parameter order puts xdh before njh, which is the reverse of the field order, so
	 * positional callers must match it. All non-key fields stay null.
	 */
	public Zy_Xszymx(String tth,Integer xxh, Short xdh, Short njh,
			Short bjh, String kmh, Short xh,String ksh) {
		super();
		this.tth=tth;
		this.xxh = xxh;
		this.njh = njh;
		this.xdh = xdh;
		this.bjh = bjh;
		this.kmh = kmh;
		this.ksh=ksh;
		this.xh = xh;
	}
	
	/**
	 * Copies seven of the eight key fields. xh stays null, so equals returns false for this object
	 * until setXh is called.
	 */
	public Zy_Xszymx(Zy_Xszy xszy) {
		this.tth = xszy.getTth();
		this.xxh = xszy.getXxh();
		this.njh = xszy.getNjh();
		this.xdh = xszy.getXdh();
		this.bjh = xszy.getBjh();
		this.kmh = xszy.getKmh();
		this.ksh = xszy.getKsh();
	}
	public void setTth(String tth){
		this.tth=tth;
	}
	public String getTth(){
		return tth;
	}
	public void setXxh(Integer xxh) {
		this.xxh = xxh;
	}
	public Integer getXxh() {
		return xxh;
	}
	public void setXdh(Short xdh) {
		this.xdh = xdh;
	}
	public Short getXdh() {
		return xdh;
	}
	public void setNjh(Short njh) {
		this.njh = njh;
	}
	public Short getNjh() {
		return njh;
	}
	public void setBjh(Short bjh) {
		this.bjh = bjh;
	}
	public Short getBjh() {
		return bjh;
	}
	public void setKmh(String kmh) {
		this.kmh = kmh;
	}
	public String getKmh() {
		return kmh;
	}
	public void setKsh(String ksh) {
		this.ksh = ksh;
	}
	public String getKsh() {
		return ksh;
	}
	public void setXh(Short xh) {
		this.xh = xh;
	}
	public Short getXh() {
		return xh;
	}
	public void setCj(Double cj) {
		this.cj = cj;
	}
	public Double getCj() {
		return cj;
	}
	public void setTps(Short tps) {
		this.tps = tps;
	}
	public Short getTps() {
		return tps;
	}
	public byte[] getPz() {
		// Once pgpz is set, this returns pgpz encoded with the platform default charset rather
		// than the stored pz array. For example, after setPz(bytes) and then setPgpz("abc"), it
		// returns the bytes of "abc".
		return pgpz!=null?pgpz.getBytes():pz;
	}
	public void setPz(byte[] pz) {
		// The bytes are decoded with the default charset into pgpz, so the two representations
		// start out consistent. Passing a null array throws NullPointerException here, before
		// either field changes.
		String strRead=new String(pz);
		// Copying the whole char array yields a string equal to strRead.
		this.pgpz = String.copyValueOf(strRead.toCharArray(), 0, strRead.length());
		this.pz = pz;
	}
	public int hashCode(){
		// Joins the eight key fields with "~". A null numeric field is written as " ", while a
		// null String field is written as "null" by string concatenation. Objects that equals
		// accepts have all keys non-null and equal, so they produce the same string and the same
		// hash.
		return ((tth+"~"+(xxh==null?" ":xxh.toString())+"~"+(xdh==null?" ":xdh.toString())+"~"+(njh==null?" ":njh.toString())+"~"+(bjh==null?" ":bjh.toString())+"~"+kmh+"~"+ksh+"~"+(xh==null?" ":xh.toString())).hashCode());
	}
	public boolean equals(Object obj){
		boolean result = false;
		if (obj instanceof Zy_Xszymx) {
			Zy_Xszymx entity = (Zy_Xszymx) obj;
			// Returns false whenever any key field of this object is null. A null key field on the
			// other object also fails, because equals on a non-null value with null is false.
			if (tth != null && tth.equals(entity.getTth()) && xxh != null && xxh.equals(entity.getXxh())
					&& xdh != null && xdh.equals(entity.getXdh())
					&& njh != null&&njh.equals(entity.getNjh())
					&&bjh!=null&&bjh.equals(entity.getBjh())
					&&kmh!=null&&kmh.equals(entity.getKmh())
					&&ksh!=null&&ksh.equals(entity.getKsh())
					&&xh!=null&&xh.equals(entity.getXh())) {
				result = true;
			}
		}
		return result;
	}
	public String getKgtda() {
		return kgtda;
	}
	public void setKgtda(String kgtda) {
		this.kgtda = kgtda;
	}
	public String getImgpath2() {
		return imgpath2;
	}
	public void setImgpath2(String imgpath2) {
		this.imgpath2 = imgpath2;
	}
	public Short getSfzmt() {
		return sfzmt;
	}
	public void setSfzmt(Short sfzmt) {
		this.sfzmt = sfzmt;
	}
	public Short getXts() {
		return xts;
	}
	public void setXts(Short xts) {
		this.xts = xts;
	}
	public Short getZyknum() {
		return zyknum;
	}
	public void setZyknum(Short zyknum) {
		this.zyknum = zyknum;
	}
	public Timestamp getSmsj() {
		return smsj;
	}
	public void setSmsj(Timestamp smsj) {
		this.smsj = smsj;
	}
	public Timestamp getScsj() {
		return scsj;
	}
	public void setScsj(Timestamp scsj) {
		this.scsj = scsj;
	}
	public String getSmr() {
		return smr;
	}
	public void setSmr(String smr) {
		this.smr = smr;
	}
	public List<String> getXshs() {
		return xshs;
	}
	public void setXshs(List<String> xshs) {
		this.xshs = xshs;
	}
	public Short getZgts() {
		return zgts;
	}
	public void setZgts(Short zgts) {
		this.zgts = zgts;
	}

}
