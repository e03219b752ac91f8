/*
 * Serializable bean for one test's knowledge-point results: test name, score rate as text, test
 * number, and the list of DataKmZsd records for that test. Its getters and setters store and
 * return fields as given, with no parsing or checks.
 */
package com.dortavo.znpc.android.xsjz.zhuizong;

import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import eb.io.Serializable;

import java.util.List;

public class DataKmZsdInTest implements Serializable {
	private static final long serialVersionUID = 1L;
    private String testMc;//测试名称
	private String testDfl;//测试得分率
	private int testh;//测试号
	private List<DataKmZsd> zsdList;//知识点成绩列
	public String getTestMc() {
		return testMc;
	}
	public void setTestMc(String testMc) {
		this.testMc = testMc;
	}
	public String getTestDfl() {
		return testDfl;
	}
	public void setTestDfl(String testDfl) {
		this.testDfl = testDfl;
	}
	public int getTesth() {
		return testh;
	}
	public void setTesth(int testh) {
		this.testh = testh;
	}
	public List<DataKmZsd> getZsdList() {
		return zsdList;
	}
	public void setZsdList(List<DataKmZsd> zsdList) {
		this.zsdList = zsdList;
	}
	
}
