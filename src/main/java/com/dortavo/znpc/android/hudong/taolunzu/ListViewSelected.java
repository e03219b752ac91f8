package com.dortavo.znpc.android.hudong.taolunzu;

import com.dortavo.yxx.dy.model.Dy_tc;

import java.io.Serializable;
import java.util.Map;

/**
 * 列表中可选中的一项: 是否选中, 加上这一项显示的内容(提升知识点、订阅套餐、支付方式或微信支付结果)
 */
public class ListViewSelected implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean selected;// 是否选中
	private String tszsd;// 提升知识点
	private Dy_tc dytc;// 订阅套餐
	private Map<String, Object> payOrderway;// 支付方式: icon, title, info
	private Map<String, Object> mapWxResult;// 微信支付结果

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getTszsd() {
		return tszsd;
	}

	public void setTszsd(String tszsd) {
		this.tszsd = tszsd;
	}

	public Dy_tc getDytc() {
		return dytc;
	}

	public void setDytc(Dy_tc dytc) {
		this.dytc = dytc;
	}

	public Map<String, Object> getPayOrderway() {
		return payOrderway;
	}

	public void setPayOrderway(Map<String, Object> payOrderway) {
		this.payOrderway = payOrderway;
	}

	public Map<String, Object> getMapWxResult() {
		return mapWxResult;
	}

	public void setMapWxResult(Map<String, Object> mapWxResult) {
		this.mapWxResult = mapWxResult;
	}
}
