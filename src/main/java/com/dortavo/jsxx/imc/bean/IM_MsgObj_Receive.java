/*
 * Serializable record of one recipient's receipt of one message object: the object id, the
 * recipient, a receive state (JSZT_START or JSZT_FINISH) and the start and end times of receiving.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

import java.sql.Timestamp;

public class IM_MsgObj_Receive implements Serializable {

	public static final short JSZT_START = 0;//开始（未接收）
	public static final short JSZT_FINISH = 1;//完成（已接收）

	private static final long serialVersionUID = 1L;

	private String objid;//消息对象标识
	private String jsr;//接收者
	private short jszt;//接收状态
	private Timestamp jskssj;//接收开始时间
	private Timestamp jsjssj;//接收结束时间

	public IM_MsgObj_Receive() {
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getObjid() {
		return objid;
	}

	public void setJsr(String jsr) {
		this.jsr = jsr;
	}

	public String getJsr() {
		return jsr;
	}

	public void setJszt(short jszt) {
		this.jszt = jszt;
	}

	public short getJszt() {
		return jszt;
	}

	public void setJskssj(Timestamp jskssj) {
		this.jskssj = jskssj;
	}

	public Timestamp getJskssj() {
		return jskssj;
	}

	public void setJsjssj(Timestamp jsjssj) {
		this.jsjssj = jsjssj;
	}

	public Timestamp getJsjssj() {
		return jsjssj;
	}

	/**
	 * Identity is the recipient plus the object id. equals is false whenever either id is null on
	 * this side, while hashCode still works with nulls because concatenation turns them into the
	 * text null.
	 */
	@Override
	public int hashCode() {
		return (jsr+"~"+objid).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret=false;
		if(obj instanceof IM_MsgObj_Receive){
			IM_MsgObj_Receive entity = (IM_MsgObj_Receive)obj;
			if(jsr!=null && jsr.equals(entity.getJsr())
					&& objid!=null && objid.equals(entity.getObjid())){
				ret=true;
			}
		}
		return ret;
	}
}
