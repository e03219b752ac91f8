/*
 * Tests EBGridView and HorizontalEBGridView. addViews with a count lays out the given buttons in a
 * table that the test reaches by following first children, and getViews returns the same list.
 * getCurrentView returns the checked toggle. vScrollTo and hScrollTo each act on one of the two
 * nested scroll views.
 */
package eb.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import eb.android.view.button.ToggleButton;

/**
 * Grids of buttons that scroll both ways: EBGridView fills rows of a given number of columns,
 * HorizontalEBGridView lays the buttons out in a given number of rows; the checked toggle is the
 * current one.
 */
@RunWith(RobolectricTestRunner.class)
public class EBGridViewTest {

	/**
	 * The toggles start unchecked; the on-text only labels them.
	 */
	private static List<View> toggles(Context ctx, int n) {
		List<View> v = new ArrayList<View>();
		for (int i = 0; i < n; i++) {
			ToggleButton b = new ToggleButton(ctx);
			b.setTextOn("第" + (i + 1) + "节");
			v.add(b);
		}
		return v;
	}

	/**
	 * Walks down first children until it reaches a TableLayout, so it relies on the grid keeping
	 * its table on that chain; a non-group view on the way causes a ClassCastException.
	 */
	private static TableLayout table(View grid) {
		View v = grid;
		while (!(v instanceof TableLayout)) {
			v = ((android.view.ViewGroup) v).getChildAt(0);
		}
		return (TableLayout) v;
	}

	@Test
	public void buttonsAreLaidOutInRowsAndTheCheckedOneIsCurrent() {
		Context ctx = RuntimeEnvironment.getApplication();
		EBGridView grid = new EBGridView(ctx);
		List<View> v = toggles(ctx, 7);
		// Seven buttons in three columns make rows of 3, 3 and 1, hence three rows with one child
		// in the last.
		grid.addViews(v, 3);
		TableLayout tl = table(grid);
		assertEquals(3, tl.getChildCount());
		assertEquals(1, ((TableRow) tl.getChildAt(2)).getChildCount());
		assertEquals(v, grid.getViews());
		// While no toggle is checked, there is no current view.
		assertNull(grid.getCurrentView());
		((ToggleButton) v.get(4)).setChecked(true);
		assertSame(v.get(4), grid.getCurrentView());

		HorizontalEBGridView hgrid = new HorizontalEBGridView(ctx);
		List<View> h = toggles(ctx, 7);
		// Seven buttons in two rows need ceil(7/2) = 4 columns, so the first row holds 4 and the
		// second holds 3.
		hgrid.addViews(h, 2);
		tl = table(hgrid);
		assertEquals(2, tl.getChildCount());
		assertEquals(4, ((TableRow) tl.getChildAt(0)).getChildCount());
		assertEquals(h, hgrid.getViews());
	}

	@Test
	public void horizontalGridScrollsEachWayOnItsOwnAxis() {
		Context ctx = RuntimeEnvironment.getApplication();
		HorizontalEBGridView hgrid = new HorizontalEBGridView(ctx);
		// Forty buttons in eight rows make five columns. Laid out in 100 by 100 pixels, the
		// content overflows both ways, which leaves room to scroll by 30.
		hgrid.addViews(toggles(ctx, 40), 8);
		hgrid.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		hgrid.layout(0, 0, 100, 100);
		// The outer view is the HorizontalScrollView and the inner one the ScrollView; each scroll
		// call must move only its own axis.
		HorizontalScrollView hsv = (HorizontalScrollView) hgrid.getChildAt(0);
		ScrollView vsv = (ScrollView) hsv.getChildAt(0);
		hgrid.vScrollTo(0, 30);
		assertEquals(30, vsv.getScrollY());
		hgrid.hScrollTo(30, 0);
		assertEquals(30, hsv.getScrollX());
	}
}
