/*
 * Two independent flags describe which edition is in use. Nothing here stops both flags, or
 * neither, from being set.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 系统版本: 学校版或地市版
 */
public class Tedition implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Both flags default to false until they are set.
	 */
	private boolean xxEdition;
	private boolean dsEdition;

	public boolean isXxEdition() {
		return xxEdition;
	}

	public void setXxEdition(boolean xxEdition) {
		this.xxEdition = xxEdition;
	}

	public boolean isDsEdition() {
		return dsEdition;
	}

	public void setDsEdition(boolean dsEdition) {
		this.dsEdition = dsEdition;
	}
}
