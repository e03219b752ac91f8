/*
 * Puts a ListView in the pull-to-refresh container, decides from the laid-out children whether the
 * list sits at its top or bottom, and forwards common ListView setters to it.
 */
package eb.android.view.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的列表
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		// Gives the list the standard list id.
		lv.setId(android.R.id.list);
		// 列表的第 0 行是(不可点的)表头, 列表项的位置从 1 起, 与原下拉刷新库相同
		lv.addHeaderView(new View(context), null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// With no items or nothing laid out yet, the edge counts as reached, so an empty list can
		// still be pulled.
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		// The list is at its top when row 0 is shown and its top edge is not above the top
		// padding, so no part of it is scrolled off.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getCount();
		if (count == 0 || lv.getChildCount() == 0) {
			return true;
		}
		// The last child is the lowest visible row; the bottom is reached when it is the final
		// item and ends above the bottom padding.
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() == count - 1 && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * 设置列表项的长按监听
	 */
	public void OnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	/**
	 * 列表项数
	 */
	public int getCount() {
		// Once an adapter is set the count includes the header row, so n items give n + 1.
		return getRefreshableView().getCount();
	}

	public void invalidateViews() {
		getRefreshableView().invalidateViews();
	}

	public void setHeaderDividerEnable(boolean enable) {
		getRefreshableView().setHeaderDividersEnabled(enable);
	}

	public void setFooterDividerEnable(boolean enable) {
		getRefreshableView().setFooterDividersEnabled(enable);
	}

	/**
	 * 去掉列表滚动时的黑色背景
	 */
	public void setRemoveBlackBg() {
		ListView lv = getRefreshableView();
		// A transparent cache hint stops the list from filling its background while scrolling.
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setBackgroundColor(Color.TRANSPARENT);
	}
}
