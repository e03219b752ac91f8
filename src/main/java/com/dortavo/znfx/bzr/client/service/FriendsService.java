package com.dortavo.znfx.bzr.client.service;

import eb.gwt.GWTService;

import java.util.List;

/**
 * 查找好友
 */
public interface FriendsService extends GWTService {
	/**
	 * 按关键字查找; lx 为要查的类别. 返回 [0] List&lt;Friend_js&gt; 教师, [1] List&lt;Friend_xs&gt; 学生,
	 * [2] List&lt;Friend_jz&gt; 家长, 没有的类别为 null
	 */
	List[] queryFriends(String gjc, short lx) throws Exception;
}
