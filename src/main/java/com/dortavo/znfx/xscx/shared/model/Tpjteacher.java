/*
 * A serializable type for a subject's marking teacher that declares no fields of its own.
 */
package com.dortavo.znfx.xscx.shared.model;

import eb.io.Serializable;

/**
 * 科目的评卷教师(Tkm.lsTeacher)
 */
public class Tpjteacher implements Serializable {
	private static final long serialVersionUID = 1L;
}
