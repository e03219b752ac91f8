/*
 * Badge text view that places itself over a target view. The constructor styles it first: bold
 * white 12sp text on a red rounded background, starting hidden. If a target is given, applyTo then
 * replaces the target in its parent with a FrameLayout holding the target and this badge, pinned
 * top-right. Because the badge is already in the view tree, show and hide only change its
 * visibility.
 */
package com.dortavo.znpc.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标(如未读条数)，显示在目标控件的右上角。
 * <p>
 * 按 android-viewbadger (Jeff Gilfelt, Apache License 2.0) 写成，只含本应用用到的部分：
 * 创建时把目标控件放进一个 FrameLayout(占用目标原来的位置和布局参数)，角标叠在目标上面，
 * 初始隐藏，show()/hide() 显示或隐藏。
 */
public class BadgeView extends TextView {
	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_LR_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	/**
	 * Red at about 80 percent opacity (alpha CC).
	 */
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	public BadgeView(Context context, View target) {
		super(context);
		init();
		if (target != null) {
			applyTo(target);
		}
	}

	private void init() {
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dipToPixels(DEFAULT_LR_PADDING_DIP);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setSingleLine(true);

		int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
		// Eight radii, one x and one y per corner, all equal so the corners round evenly. Null
		// inset arguments give a filled shape.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		background.getPaint().setColor(DEFAULT_BADGE_COLOR);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	private void applyTo(View target) {
		LayoutParams lp = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		// With no parent, the target and badge still go into a new container, but that container
		// is not attached anywhere.
		if (parent != null) {
			// The container takes the target's index and layout params, so siblings and weights
			// see no change.
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			if (lp != null) {
				parent.addView(container, index, lp);
			} else {
				parent.addView(container, index);
			}
		}
		// 目标原来的宽高(可能是按权重的0)和边距已交给容器，目标在容器中占满
		container.addView(target, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int margin = dipToPixels(DEFAULT_MARGIN_DIP);
		FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		badgeLp.setMargins(0, margin, margin, 0);
		// Added after the target so it is drawn on top of it.
		container.addView(this, badgeLp);
	}

	/** 显示角标 */
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/** 隐藏角标 */
	public void hide() {
		setVisibility(View.GONE);
	}

	private int dipToPixels(int dip) {
		// The cast truncates, so 5dp at density 1.5 gives 7 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
