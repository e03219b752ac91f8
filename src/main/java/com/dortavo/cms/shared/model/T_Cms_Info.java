/*
 * A serializable holder for one item's HTML content, as returned by NoticeInfoService.getInfo.
 */
package com.dortavo.cms.shared.model;

import java.io.Serializable;

//资讯、公告的内容
public class T_Cms_Info implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nr;//内容(html)

	public T_Cms_Info() {
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}
}
