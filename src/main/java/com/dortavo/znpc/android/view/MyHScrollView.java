/*
 * A horizontal scroll view that passes every change of its scroll position to each registered
 * listener, after the framework has handled the change, so other views can follow its horizontal
 * offset. Listeners are added with AddOnScrollChangedListener, and the shown code never removes
 * them.
 */
package com.dortavo.znpc.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动时通知登记的监听器，用于表头滚动时带动各行的滚动条一起滚动。
 */
public class MyHScrollView extends HorizontalScrollView {
	private final List<OnScrollChangedListener> mListeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The loop runs over a copy, so a listener that registers another listener inside its
		// callback does not change mListeners while it is being iterated.
		for (OnScrollChangedListener listener : new ArrayList<OnScrollChangedListener>(mListeners)) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * 登记滚动监听器
	 */
	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		// A null listener is ignored. A listener added twice is called twice for each scroll.
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	public static interface OnScrollChangedListener {
		/**
		 * @param l 新的横向位置
		 * @param t 新的纵向位置
		 * @param oldl 原横向位置
		 * @param oldt 原纵向位置
		 */
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
