/*
 * Declares the remote calls of the dictation helper. They fetch the texts at a textbook position,
 * a text's new words, and a student's wrong words and dictation results, and save the last two.
 * Each call blocks, may throw any Exception, and each save returns a Boolean.
 */
package com.dortavo.znts.txzs.client.service;

import com.dortavo.znts.txzs.shared.model.Tx_Jckw;
import com.dortavo.znts.txzs.shared.model.Tx_kwsc;
import com.dortavo.znts.txzs.shared.model.Tx_xsccj;
import com.dortavo.znts.txzs.shared.model.Tx_xstxjg;

import eb.gwt.GWTService;

import java.util.List;

/**
 * 听写助手: 课文, 生词, 错词本与听写结果
 */
public interface Tx_kwscService extends GWTService {
	/**
	 * 教材中的课文
	 */
	List<Tx_Jckw> getJckw(String kmh, short xdh, short njh, short sxc, short sxh) throws Exception;

	/**
	 * 课文的生词
	 */
	List<Tx_kwsc> getKwsc(String kwh) throws Exception;

	/**
	 * 学生的错词, zt 为掌握状态
	 */
	List<Tx_xsccj> getXsccj(String xsh, String kmh, short xdh, short njh, short zt) throws Exception;

	/**
	 * 保存错词(新增或改掌握状态)
	 */
	Boolean saveXsccj(Tx_xsccj cc) throws Exception;

	/**
	 * Lists a student's Tx_xstxjg results, filtered by kmh, xdh and njh.
	 */
	List<Tx_xstxjg> getTx_xstxjg(String xsh, String kmh, short xdh, short njh) throws Exception;

	/**
	 * Saves one Tx_xstxjg, including its photo bytes.
	 */
	Boolean saveTx_xstxjg(Tx_xstxjg jg) throws Exception;
}
