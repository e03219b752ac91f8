/*
 * Holds one homework-folder entry built in JyBuzhi: the chosen textbook and question type, the
 * key, its page prefix, and the date added as text.
 */
package com.dortavo.znpc.android.js.zuoye;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;

public class JybzBean {
	/**
	 * Key prefix up to the question number, such as P12T for page 12.
	 */
	private String jcymth;
	/**
	 * 题型
	 */
	private B_Tx tx;
	/**
	 * 来源日期
	 */
	private String ltsj;
	
	/**
	 * 来源教材
	 */
	private B_Jc jc;

	/**
	 * Full key, such as P12T3_0; JyBuzhi checks it for duplicates.
	 */
	private String sth;
	
	private String kmh;

	public String getJcymth() {
		return jcymth;
	}

	public void setJcymth(String jcymth) {
		this.jcymth = jcymth;
	}

	public B_Tx getTx() {
		return tx;
	}

	public void setTx(B_Tx tx) {
		this.tx = tx;
	}

	public String getLtsj() {
		return ltsj;
	}

	public void setLtsj(String ltsj) {
		this.ltsj = ltsj;
	}

	public B_Jc getJc() {
		return jc;
	}

	public void setJc(B_Jc jc) {
		this.jc = jc;
	}

	public String getSth() {
		return sth;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}
}
