/*
 * Serializable holder for one text returned by getJckw: an id and a name, with get/set pairs only.
 */
package com.dortavo.znts.txzs.shared.model;

import eb.io.Serializable;

/**
 * 听写: 教材中的一篇课文
 */
public class Tx_Jckw implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String kwmc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKwmc() {
		return kwmc;
	}

	public void setKwmc(String kwmc) {
		this.kwmc = kwmc;
	}
}
