/*
 * Keeps one shared static list of activities so exitClient can finish them all at once.
 */
package com.dortavo.znpc.android.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 退出程序时要一并关闭的界面。界面在 onCreate 中把自己加入 activityList，
 * exitClient 关闭列表中的界面和调用它的界面。
 */
public class CloseActivity {

	public static List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * 退出客户端：关闭登记过的所有界面及当前界面，并清空列表
	 */
	public static void exitClient(Activity activity) {
		for (Activity ac : activityList) {
			if (ac != null && !ac.isFinishing()) {
				ac.finish();
			}
		}
		// Cleared after finishing, so a later exitClient does not visit the same activities again.
		activityList.clear();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
