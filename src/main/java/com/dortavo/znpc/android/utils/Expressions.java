/*
 * Holds the drawable ids of the chat smileys as three pages of twenty, smiley_00 to smiley_59 in
 * order. A smiley's position in its array matches the position of its text in that page's text
 * array. Adding, removing or reordering an entry here must therefore be mirrored in the text
 * array.
 */
package com.dortavo.znpc.android.utils;

import com.dortavo.znpc.android.R;

/**
 * 聊天表情的图片, 三页, 依次对应 res/values/chat.xml 的文字数组 default_smiley_texts1..3
 */
public class Expressions {

	/**
	 * Page one: smiley_00 to smiley_19.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS = { R.drawable.smiley_00, R.drawable.smiley_01, R.drawable.smiley_02, R.drawable.smiley_03, R.drawable.smiley_04,
			R.drawable.smiley_05, R.drawable.smiley_06, R.drawable.smiley_07, R.drawable.smiley_08, R.drawable.smiley_09,
			R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12, R.drawable.smiley_13, R.drawable.smiley_14,
			R.drawable.smiley_15, R.drawable.smiley_16, R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19 };

	/**
	 * Page two starts at smiley_20, so a smiley's number is page index times 20 plus its position;
	 * for example, position 5 here is smiley_25.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS2 = { R.drawable.smiley_20, R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23, R.drawable.smiley_24,
			R.drawable.smiley_25, R.drawable.smiley_26, R.drawable.smiley_27, R.drawable.smiley_28, R.drawable.smiley_29,
			R.drawable.smiley_30, R.drawable.smiley_31, R.drawable.smiley_32, R.drawable.smiley_33, R.drawable.smiley_34,
			R.drawable.smiley_35, R.drawable.smiley_36, R.drawable.smiley_37, R.drawable.smiley_38, R.drawable.smiley_39 };

	/**
	 * Page three: smiley_40 to smiley_59.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS3 = { R.drawable.smiley_40, R.drawable.smiley_41, R.drawable.smiley_42, R.drawable.smiley_43, R.drawable.smiley_44,
			R.drawable.smiley_45, R.drawable.smiley_46, R.drawable.smiley_47, R.drawable.smiley_48, R.drawable.smiley_49,
			R.drawable.smiley_50, R.drawable.smiley_51, R.drawable.smiley_52, R.drawable.smiley_53, R.drawable.smiley_54,
			R.drawable.smiley_55, R.drawable.smiley_56, R.drawable.smiley_57, R.drawable.smiley_58, R.drawable.smiley_59 };
}
