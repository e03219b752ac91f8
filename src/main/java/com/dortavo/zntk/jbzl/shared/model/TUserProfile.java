/*
 * Builds a teacher's question-bank settings from generic per-user setting rows. parserTkUpf keeps
 * only rows whose system code equals XTDM, creates the result on the first such row, and passes
 * each key and value to setValue, which overwrites the matching field. The numeric keys go through
 * isNumber first, so bad text becomes null instead of throwing.
 */
package com.dortavo.zntk.jbzl.shared.model;

import eb.io.Serializable;

import java.util.List;

/**
 * 教师在题库系统中的个人设置: 学校, 学段, 科目, 教材, 版本, 试题数据库, 以及上传开关.
 * 由登录用户的通用设置(eb.user.model.TUserProfile)中属于题库系统(XTDM)的各项解析而来.
 */
public class TUserProfile implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 题库系统在通用设置中的系统代码
	 */
	public static final String XTDM = "zntk";
	private String userid;
	private Integer xxh;
	private Short xd;
	private String kmh;
	private String jch;
	private String bbh;
	private String stsjk_id; // 试题数据库
	private String imgStatus;
	private String voiceStatus;
	private String fileStatus;

	/**
	 * 从通用设置中取出题库系统的各项(按 key: xxh, xd, kmh, jch, bbh, stsjk_id, imgStatus,
	 * voiceStatus, fileStatus), 组成题库设置. 其他系统的项和未知的 key 不管; 数字项不是数字时留空.
	 * 
	 * @return 没有题库系统的项时返回 null
	 */
	public static TUserProfile parserTkUpf(List<eb.user.model.TUserProfile> vProfile) {
		// A null list gives null, the same as a list with no matching rows.
		if (vProfile == null) {
			return null;
		}
		TUserProfile upf = null;
		for (eb.user.model.TUserProfile p : vProfile) {
			// Null rows are skipped; XTDM.equals also copes with a null system code.
			if (p == null || !XTDM.equals(p.getXtdm())) {
				continue;
			}
			// userid is taken from the first matching row only; later rows do not change it.
			if (upf == null) {
				upf = new TUserProfile();
				upf.setUserid(p.getUserid());
			}
			// When a key repeats, the later row wins, because setValue simply overwrites the
			// field.
			upf.setValue(p.getKey(), p.getValue());
		}
		return upf;
	}

	private void setValue(String key, String value) {
		if ("xxh".equals(key)) {
			// At most 9 digits keeps xxh inside the Integer range, and at most 4 digits keeps xd
			// inside the Short range (9999 < 32767). Example: " 12 " trims to "12" and becomes 12,
			// while "12a" becomes null.
			xxh = isNumber(value, 9) ? Integer.valueOf(value.trim()) : null;
		} else if ("xd".equals(key)) {
			xd = isNumber(value, 4) ? Short.valueOf(value.trim()) : null;
		} else if ("kmh".equals(key)) {
			kmh = value;
		} else if ("jch".equals(key)) {
			jch = value;
		} else if ("bbh".equals(key)) {
			bbh = value;
		} else if ("stsjk_id".equals(key)) {
			stsjk_id = value;
		} else if ("imgStatus".equals(key)) {
			imgStatus = value;
		} else if ("voiceStatus".equals(key)) {
			voiceStatus = value;
		} else if ("fileStatus".equals(key)) {
			fileStatus = value;
		}
	}

	private static boolean isNumber(String value, int maxDigits) {
		// After trimming, the text needs an optional minus sign followed by 1 to maxDigits digits;
		// null or blank text fails. Example with maxDigits 4: "-123" passes, "12345" fails.
		return value != null && value.trim().matches("-?[0-9]{1," + maxDigits + "}");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Integer getXxh() {
		return xxh;
	}

	public void setXxh(Integer xxh) {
		this.xxh = xxh;
	}

	public Short getXd() {
		return xd;
	}

	public void setXd(Short xd) {
		this.xd = xd;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getJch() {
		return jch;
	}

	public void setJch(String jch) {
		this.jch = jch;
	}

	public String getBbh() {
		return bbh;
	}

	public void setBbh(String bbh) {
		this.bbh = bbh;
	}

	public String getStsjk_id() {
		return stsjk_id;
	}

	public void setStsjk_id(String stsjk_id) {
		this.stsjk_id = stsjk_id;
	}

	public String getImgStatus() {
		return imgStatus;
	}

	public void setImgStatus(String imgStatus) {
		this.imgStatus = imgStatus;
	}

	public String getVoiceStatus() {
		return voiceStatus;
	}

	public void setVoiceStatus(String voiceStatus) {
		this.voiceStatus = voiceStatus;
	}

	public String getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(String fileStatus) {
		this.fileStatus = fileStatus;
	}
}
