/*
 * Serializable approval request: who submitted which process and when, the filled-in form as XML
 * in the format FormVal reads, and the list of approval steps. flowList is stored as given,
 * without a copy, and is null until set.
 */
package com.dortavo.oa.im.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

//审批流程实例(一次申请)
public class OAProcessInst implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//实例标识
	private String pid;//流程标识
	private String cjr;//申请人
	private Timestamp cjsj;//申请时间
	private String formval;//表单内容(xml)
	private List<OAProcessInstFlow> flowList;//审批记录

	public OAProcessInst() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Timestamp getCjsj() {
		return cjsj;
	}

	public void setCjsj(Timestamp cjsj) {
		this.cjsj = cjsj;
	}

	public String getFormval() {
		return formval;
	}

	public void setFormval(String formval) {
		this.formval = formval;
	}

	public List<OAProcessInstFlow> getFlowList() {
		return flowList;
	}

	public void setFlowList(List<OAProcessInstFlow> flowList) {
		this.flowList = flowList;
	}
}
