/*
 * Empty serializable placeholder for a group join request, with no fields.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

//入群申请 (IMCQunService.getQunSq 的结果; 界面不读其内容)
public class IM_Qun_Member_SQ implements Serializable {

	private static final long serialVersionUID = 1L;

	public IM_Qun_Member_SQ() {
	}
}
