/*
 * A serializable type that declares no fields beyond its serial version.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 科目的主观大题(Tkm.lsDt)
 */
public class Tkmzgdt implements Serializable {
	private static final long serialVersionUID = 1L;
}
