/*
 * Horizontal bar of equal-width toggle buttons, each tied to one content view shown in a drop-down
 * PopupWindow half the screen tall under the bar. A tap goes to onToggle, which dismisses any open
 * pop-up. Unless the same button was tapped, it then moves that button's view into a new container
 * and shows it. When the pop-up closes, onDismiss unchecks the button, calls hide() if the view is
 * a ViewBaseAction, and clears the selection. mSelectPosition and mSelectedButton are the state
 * these two methods share. onPressBack lets the host activity close the pop-up on back.
 */
package com.dortavo.znpc.android.view.expandtabview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;

/**
 * 下拉筛选条：一排选项按钮，点按钮在其下方展开对应的选择视图，再点或选定后收起。
 * 视图实现 ViewBaseAction 时，展开、收起时分别调用其 show()、hide()。
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
	/**
	 * Parallel to mViews: button i opens view i.
	 */
	private final ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private final ArrayList<View> mViews = new ArrayList<View>();
	private PopupWindow mPopupWindow;
	private ToggleButton mSelectedButton;
	/**
	 * -1 means no tab is selected.
	 */
	private int mSelectPosition = -1;

	public ExpandTabView(Context context) {
		this(context, null);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 设置各选项按钮的文字和对应的选择视图
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		mViews.clear();
		// Extra entries in the longer list are ignored; for example, 4 titles and 3 views give 3
		// buttons.
		int count = Math.min(textArray.size(), viewArray.size());
		for (int i = 0; i < count; i++) {
			// A final copy of the index for the click listener to capture.
			final int position = i;
			ToggleButton tButton = new ToggleButton(getContext());
			tButton.setBackgroundResource(R.drawable.view_expand_tab_bg);
			setButtonText(tButton, textArray.get(i));
			tButton.setSingleLine(true);
			// Zero width with weight 1 splits the bar evenly among the buttons.
			addView(tButton, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			mToggleButtons.add(tButton);
			mViews.add(viewArray.get(i));
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onToggle(position);
				}
			});
		}
	}

	private void onToggle(int position) {
		ToggleButton tButton = mToggleButtons.get(position);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			// Read before dismiss, since the dismiss listener resets mSelectPosition to -1.
			boolean same = position == mSelectPosition;
			mPopupWindow.dismiss();
			// Tapping the tab that is already open only closes it.
			if (same) {
				return;
			}
		}
		mSelectPosition = position;
		mSelectedButton = tButton;
		tButton.setChecked(true);
		View view = mViews.get(position);
		FrameLayout container = new FrameLayout(getContext());
		// A view can have only one parent, and it may still sit in the container of an earlier
		// pop-up, so it is detached first; otherwise addView would throw.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.TOP));
		// For example, on a screen 1920 pixels tall the pop-up is 960 pixels high.
		int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
		mPopupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, height);
		// A non-focusable pop-up does not take key events, so back still reaches the activity,
		// which can call onPressBack.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
		// A transparent background, needed for outside touches to close the pop-up.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOnDismissListener(this);
		// The view is told it is about to show before the window appears.
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		mPopupWindow.showAsDropDown(this, 0, 0);
	}

	@Override
	public void onDismiss() {
		// Clears the state set in onToggle, whichever way the pop-up was closed: a tap outside,
		// onPressBack, or another tab.
		if (mSelectedButton != null) {
			mSelectedButton.setChecked(false);
		}
		// Bounds check, because setValue may have rebuilt the lists while this index was held.
		if (mSelectPosition >= 0 && mSelectPosition < mViews.size()) {
			View view = mViews.get(mSelectPosition);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
		}
		mSelectPosition = -1;
		mSelectedButton = null;
	}

	/**
	 * 收起展开的选择视图
	 * 
	 * @return 有展开的视图并已收起时为true
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * 第 position 个按钮的文字，没有该按钮时为""
	 */
	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			CharSequence text = mToggleButtons.get(position).getText();
			return text == null ? "" : text.toString();
		}
		return "";
	}

	/**
	 * 设置第 position 个按钮的文字
	 */
	public void setTitle(String valueText, int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			setButtonText(mToggleButtons.get(position), valueText);
		}
	}

	private static void setButtonText(ToggleButton tButton, String text) {
		// ToggleButton 按选中状态显示 textOn/textOff，两者设成同一文字
		tButton.setTextOn(text);
		tButton.setTextOff(text);
		tButton.setText(text);
	}
}
