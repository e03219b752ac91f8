/*
 * Popup menu built from view_bottom_popmenu. The phone and text buttons share the caller's
 * listener, which must tell them apart by view id; cancel dismisses the popup. It spans the full
 * width and wraps its height, and where it appears is set by whichever show method the caller
 * uses.
 */
package com.dortavo.znpc.android.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dortavo.znpc.android.R;

/**
 * 从底部弹出的菜单：拨打电话(btn_bottomdialog_phone)、发送短信(btn_bottomdialog_text)交给调用方的监听器，
 * 取消或点菜单以外的地方(setOutsideTouchable)关闭菜单。
 */
public class BottomPopmenu extends PopupWindow {
	public BottomPopmenu(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.view_bottom_popmenu, null);
		mMenuView.findViewById(R.id.btn_bottomdialog_phone).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_bottomdialog_text).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_bottomdialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup receive key events such as Back.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set because on older Android versions a popup without one does
		// not dismiss on outside touches or Back.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
				R.color.view_popmenu_bg)));
	}
}
