package com.dortavo.znpc.android.hudong.tongzhi.bean;

import com.dortavo.yxx.ts.model.TreeModel;

import java.io.Serializable;

/**
 * 选择通知的对象的model绑定类
 */
public class TongzhiDuixiangChildBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isSelected;
	private TreeModel model;

	/**
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * @param isSelected
	 *            设置是否选中
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * @return the model
	 */
	public TreeModel getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(TreeModel model) {
		this.model = model;
	}
	
	

}
