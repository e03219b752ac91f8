/*
 * Serializable record of one approver's step within a process instance, with creation and
 * completion times. splx and spjg are plain ints that default to 0 when unset, and wcsj stays null
 * until it is set.
 */
package com.dortavo.oa.im.entity;

import java.io.Serializable;
import java.sql.Timestamp;

//审批记录(一个审批人的一步)
public class OAProcessInstFlow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//记录标识
	private String spr;//审批人
	private int splx;//审批类型, 3 为不参与审批的步骤
	private int spjg;//审批结果, 2 为不同意
	private Timestamp cjsj;//创建时间
	private Timestamp wcsj;//完成时间, 未审批时为 null

	public OAProcessInstFlow() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSpr() {
		return spr;
	}

	public void setSpr(String spr) {
		this.spr = spr;
	}

	public int getSplx() {
		return splx;
	}

	public void setSplx(int splx) {
		this.splx = splx;
	}

	public int getSpjg() {
		return spjg;
	}

	public void setSpjg(int spjg) {
		this.spjg = spjg;
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}

	public Timestamp getWcsj() {
		return wcsj;
	}

	public void setWcsj(Timestamp wcsj) {
		this.wcsj = wcsj;
	}
}
