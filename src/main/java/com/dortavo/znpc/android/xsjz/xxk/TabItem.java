package com.dortavo.znpc.android.xsjz.xxk;

import android.content.Intent;

/**
 * 选项卡的一项：标题(兼作选项卡id)、图标、背景和打开的界面
 */
public class TabItem {
	private String title;
	private int icon;
	private int bg;
	private Intent intent;

	/**
	 * @param title 标题
	 * @param icon 图标资源id
	 * @param bg 背景(资源id或颜色值)
	 * @param intent 选项卡内容
	 */
	public TabItem(String title, int icon, int bg, Intent intent) {
		this.title = title;
		this.icon = icon;
		this.bg = bg;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public Intent getIntent() {
		return intent;
	}
}
