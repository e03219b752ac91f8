package com.dortavo.znzy.zygl.client.service;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszy;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszymx;
import com.dortavo.znzy.zygl.shared.model.Zy_Zyt;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;
import eb.gwt.GWTService;

import java.sql.Date;
import java.util.List;

/**
 * 作业管理: 教师布置, 查询与批改作业; 学生(家长)做作业
 */
public interface Zy_ZyglService extends GWTService {
	/**
	 * 把试题加入作业夹
	 */
	Tk_St doAddZyj(String sth) throws Exception;

	/**
	 * 检索教材某章节的试题; zjId, tx, xknl 为 null 时不限.
	 * 每行: 0 试题号, 7 题型, 8 题型, 10 难度, 12 区分度, 13 来源, 14 录题时间, 19 知识点, 20 题目 HTML
	 */
	PagingRowSet queryForStjs(PagingQueryParam param, TUserProfile upf, B_Jc jc, String zjId, Short tx, String xknl)
			throws Exception;

	/**
	 * 默认的题套号(5 位: 2 位周次, 1 位星期, 1 位序号, 1 位课内外)
	 */
	String getDefaultTth(String userid, short xdh, Date date) throws Exception;

	void saveZytt(Zy_Zytt zytt, TUserProfile upf, List<Tk_St> sts) throws Exception;

	/**
	 * 按教研布置保存作业
	 */
	void saveZyttByJybz(Zy_Zytt zytt, TUserProfile upf, List<Tk_St> sts) throws Exception;

	/**
	 * 查询布置过的作业, 每行: 0 题套 id, 1 题套号, 7 教师号, 11 布置时间
	 */
	PagingRowSet queryForZycx(PagingQueryParam param, TUserProfile upf, short xdh, short njh, short bjh)
			throws Exception;

	List<Zy_Zytt> queryForZyll(List<String> ttids) throws Exception;

	/**
	 * 一次作业的学生明细, 每行: 0 题套号, 1 学校号, 2 学段, 3 年级, 4 班级, 5 科目, 6 考生号, 7 座号, 8 姓名, 9 成绩
	 */
	PagingRowSet queryForZymx(PagingQueryParam param, TUserProfile upf, short xdh, short njh, short bjh, String tth)
			throws Exception;

	Zy_Xszy getZymxData(int xxh, String kmh, short xdh, short njh, short bjh, String ksh, String tth)
			throws Exception;

	/**
	 * 一个班级的作业题套
	 */
	List<Zy_Zytt> getZytts(Integer xxh, String kmh, short xdh, short njh, short bjh) throws Exception;

	/**
	 * 一个学生的作业题套, 带其作答状态
	 */
	List<Zy_Zytt> getZytts(int xxh, String kmh, short xdh, Short njh, Short bjh, String ksh) throws Exception;

	/**
	 * 一次作业中各学生的提交与批改情况
	 */
	PagingRowSet queryZy4Gzy(PagingQueryParam param, int xxh, String kmh, short xdh, short njh, short bjh, String tth)
			throws Exception;

	/**
	 * 一个学生一次作业的各题, 供批改
	 */
	List<Zy_Xszymx> getXszy4Gzy(Integer xxh, String kmh, Short xdh, Short njh, Short bjh, String tth, String ksh)
			throws Exception;

	/**
	 * 保存一道题的批改: 各小题成绩与批注图片
	 */
	void doSaveXszymx4Gzy(String ksh, Integer xxh, String kmh, Short xdh, Short njh, Short bjh, String tth,
			String sth, Double[] cjs, byte[] pz) throws Exception;

	/**
	 * 题套中的题, 带学生的作答
	 */
	List<Zy_Zyt> getZytByZytt(String ttid, String ksh) throws Exception;

	/**
	 * 学生交作业
	 */
	void doSaveXszy4Jzy(String ksh, String ttid) throws Exception;

	/**
	 * 保存学生的作答(主观题的成绩), 并交作业
	 */
	void doSaveXszymx4Jzgzy(String ksh, List<Zy_Zyt> zyts) throws Exception;

	/**
	 * 保存学生一道题的作答
	 */
	void doSaveXszymx4Jzy(String ksh, String ttid, String sth, String zdda) throws Exception;

	/**
	 * 保存学生一道题的作答照片
	 */
	void doSaveImage4Jzy(String ksh, String ttid, String sth, byte[] jpg) throws Exception;

	/**
	 * 学生各次作业的成绩, 每行: 0 题套号, 1 成绩, 2 满分, 3 班均分
	 */
	List<Object[]> queryXszybs(short xdh, String kmh, String ksh) throws Exception;

	/**
	 * 学生一次作业的各题, 每行: 0 序号, 1 成绩, 2 满分, 3 班均分, 5 题套号, 11 拍照作答, 13 作答, 15 图片 HTML
	 */
	List<Object[]> queryTtXq(short xdh, String kmh, String ksh, String tth) throws Exception;

	/**
	 * 学生的优题(lx 1)或错题(lx 2)
	 */
	List<Zy_Xszymx> queryYctXq(short xdh, String kmh, String ksh, short lx) throws Exception;
}
