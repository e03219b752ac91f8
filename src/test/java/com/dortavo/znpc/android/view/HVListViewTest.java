/*
 * Checks that HVListView scrolls its header and rows sideways together. Each test builds, in a
 * plain Activity, a vertical layout with a header row above the list, 40 three-column data rows
 * and a footer. Synthetic touch sequences are dispatched straight to the list. Every visible
 * child's scrollX is then compared with the header's, the footer always excepted.
 */
package com.dortavo.znpc.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A sideways drag on the table scrolls its header and every data row by the same amount, within
 * the width the columns overflow; rows that come into view later follow, the footer stays put.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HVListViewTest {
	/**
	 * Each row is 3 × 400 = 1200 px wide, and the test relies on this being wider than the list,
	 * which gives the horizontal overflow.
	 */
	private static final int COLUMNS = 3, COLUMN_WIDTH = 400;

	private Activity activity;
	private HVListView list;
	private View footer;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		list = new HVListView(activity);
		// The header is handed to the list through mListHead, so the list can scroll it along with
		// the rows.
		list.mListHead = row();
		root.addView(list.mListHead);
		// A height of 0 with weight 1 lets the list fill the space below the header.
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		footer = new TextView(activity);
		// The footer is added before the adapter is set.
		list.addFooterView(footer);
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return 40; }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses recycled rows, so a row coming back into view must get its scroll from
				// the list again.
				return convertView != null ? convertView : row();
			}
		});
		activity.setContentView(root);
		// Runs layout so the list has a width and children before the tests read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(activity);
		for (int i = 0; i < COLUMNS; i++) {
			TextView cell = new TextView(activity);
			cell.setText("列" + i);
			row.addView(cell, new LinearLayout.LayoutParams(COLUMN_WIDTH, 40));
		}
		return row;
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// the first move passes the touch slop and decides the direction, the second one scrolls
		float midX = fromX + Math.max(-50, Math.min(50, toX - fromX));
		float midY = fromY + Math.max(-50, Math.min(50, toY - fromY));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, midX, midY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertRowsAt(int x) {
		// The header sets the expected offset, and every data row on screen must match it.
		assertEquals(x, list.mListHead.getScrollX());
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// The footer is a child too, but it must stay at 0.
			assertEquals(child == footer ? 0 : x, child.getScrollX());
		}
	}

	@Test
	public void sidewaysDragMovesHeaderAndRowsTogetherWithinTheOverflow() {
		// Only the second move scrolls: 250 to 100 moves the rows 150 px, not the full 200.
		drag(300, 100, 100, 105);
		assertRowsAt(150);

		// A rightward drag of 150 px (150 to 300) brings the rows back to exactly 0.
		drag(100, 100, 300, 100);
		assertRowsAt(0);

		int overflow = COLUMNS * COLUMN_WIDTH - list.getWidth();
		// A drag far beyond the overflow stops at the overflow.
		drag(300, 100, -5000, 100);
		assertRowsAt(overflow);

		// an upward drag scrolls the list, not the columns
		drag(100, 300, 100, 50);
		assertEquals(overflow, list.mListHead.getScrollX());
	}

	@Test
	public void rowsShownLaterAndFooterFollowTheHeader() {
		drag(300, 100, 100, 100);
		// Jumps to the last row, so rows that were never shown get bound and laid out.
		list.setSelection(39);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getLastVisiblePosition() == list.getCount() - 1);
		assertRowsAt(150);
	}
}
