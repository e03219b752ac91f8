/*
 * Empty serializable placeholder for a friend request, with no fields.
 */
package com.dortavo.jsxx.imc.bean;

import eb.io.Serializable;

//加好友申请 (IMCService.getFriendSq 的结果; 界面不读其内容)
public class IM_Friend_SQ implements Serializable {

	private static final long serialVersionUID = 1L;

	public IM_Friend_SQ() {
	}
}
