/*
 * OA step content object embedded in a message. New instances are filled through the setters, and
 * copyFrom turns a parsed NrObject into this type by copying all its parameters. Each setter
 * passes null on to setParam, which removes the parameter.
 */
package com.dortavo.oa;

import com.dortavo.jsxx.imc.msg.NrObject;

/**
 * 消息中内嵌的 OA 审批步骤: 流程(pid)、流程实例(piid)、流转记录(flowId, 多个用逗号分隔)
 * 和相关人(xgr, 每个用户前一个逗号, 如 ",u1,u2").
 */
public class NrOAStep extends NrObject {

	private static final long serialVersionUID = 1L;

	public static final String ID = "oastep";

	public NrOAStep() {
		super(ID);
	}

	private NrOAStep(NrObject src) {
		super(ID, src);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}

	public static NrOAStep copyFrom(NrObject nr) {
		return new NrOAStep(nr);
	}

	public void setPid(String pid) {
		setParam("pid", pid);
	}

	public void setPiid(String piid) {
		setParam("piid", piid);
	}

	public void setFlowId(String flowId) {
		setParam("flowId", flowId);
	}

	public String getXgr() {
		return getParam("xgr");
	}

	public void setXgr(String xgr) {
		setParam("xgr", xgr);
	}
}
