/*
 * Builds an ACTION_VIEW intent that asks another app to show a PDF file.
 */
package com.dortavo.znpc.android.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用系统中的其他应用打开文件
 */
public class openFiles {

	/**
	 * 打开PDF文件的Intent；没有能打开PDF的应用时 startActivity 抛出 ActivityNotFoundException
	 */
	public static Intent getPdfFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		return intent;
	}
}
