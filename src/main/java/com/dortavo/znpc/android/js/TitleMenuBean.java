/*
 * Holds one title-bar menu entry. It is built through the static setBean, and with no setters it
 * stays unchanged afterwards.
 */
package com.dortavo.znpc.android.js;

/**
 * 标题栏菜单的一项：图标和名称(名称决定点击后的动作，见 Main.menuSettingListener)
 */
public class TitleMenuBean {
	private int icon;
	private String name;

	public static TitleMenuBean setBean(int icon, String name) {
		TitleMenuBean bean = new TitleMenuBean();
		bean.icon = icon;
		bean.name = name;
		return bean;
	}

	/**
	 * @return 图标资源id
	 */
	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
