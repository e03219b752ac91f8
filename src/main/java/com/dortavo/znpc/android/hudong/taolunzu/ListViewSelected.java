/*
 * Pairs one list item with a selected flag and carries whichever item kind a screen needs: a
 * study-pack point text, a subscription package or a payment-method map. It also holds a
 * payment-result map. It is serializable so it can be put in an Intent.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import com.dortavo.yxx.dy.model.Dy_tc;

import java.io.Serializable;
import java.util.Map;

/**
 * 列表中的一项及其是否选中: 学习包的知识点(tszsd), 订阅套餐(dytc), 支付方式(payOrderway),
 * 以及微信支付的结果(mapWxResult). 放在 Intent 中传递.
 */
public class ListViewSelected implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so new items start unselected.
	 */
	private boolean selected;//是否选中
	private String tszsd;//学习包的知识点
	private Dy_tc dytc;//订阅套餐
	private Map<String, Object> payOrderway;//支付方式: icon, title, info
	private Map<String, Object> mapWxResult;//微信支付的结果

	public ListViewSelected() {
	}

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

	public void setMapWxResult(Map<String, Object> mapWxResult) {
		this.mapWxResult = mapWxResult;
	}
}
