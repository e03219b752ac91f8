package com.dortavo.cms.client.service;

import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.cms.shared.model.T_Cms_Info;
import com.dortavo.jsxx.imc.PushMsg;

import eb.dao.paging.PagingRowSet;
import eb.gwt.GWTService;

import java.util.List;

/**
 * 通知(发给机构的推送)与资讯
 */
public interface NoticeInfoService extends GWTService {

	/**
	 * 把通知 msg 推送给机构 orgs 中的用户, groupType 为用户类别之和(2 学生, 4 家长, 8 教师 ...),
	 * img 为附带的图片(没有时为 null), ext 为图片的扩展名
	 * @return 通知标识
	 */
	public String pushMessageNotice(PushMsg msg, List<OrgObject> orgs, int groupType, byte[] img, String ext) throws Exception;

	//教育局可选的通知对象机构, 条件为 org 的 sxh 和 type
	public List<OrgObject> listOrg(OrgObject org) throws Exception;

	/**
	 * 用户发过的通知, 每行: 通知标识, 标题, 发送时间
	 */
	public PagingRowSet getMyNotice(String userid, int start, int size) throws Exception;

	public T_Cms_Info getInfo(String infoId) throws Exception;
}
