/*
 * Builds XxbDetailActivity with no intent and no server rule, so the package contents come from
 * the screen alone. The expandable list must show three groups, the first expanded to five points,
 * with the first point checked. Clicking the second point moves the check to it without opening
 * anything. Clicking the first point opens XxbDjActivity exactly once.
 */
package com.dortavo.znpc.android.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

/**
 * A learning package's contents (学习包): its groups, the knowledge points of the first group and
 * choosing one; the first opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class XxbDetailActivityTest {

	@Test
	public void pickingAKnowledgePointMarksItAndTheFirstOpensItsPage() {
		XxbDetailActivity screen = Robolectric.buildActivity(XxbDetailActivity.class).setup().visible().get();
		ExpandableListView lv = (ExpandableListView) screen.findViewById(R.id.ts_expandableListView);
		// The main looper is idled before the list is read, so the first group is expanded and its
		// first point checked.
		ShadowLooper.idleMainLooper();
		assertEquals("学习包", ((TextView) screen.findViewById(R.id.tv_top_title)).getText().toString());
		// 3 groups, the first (知识点梳理) open with its 5 points
		assertEquals(3 + 5, lv.getCount());
		// Flat position 2 is the second point of the first group, because position 0 is that
		// group's own row.
		View second = lv.getChildAt(2);
		assertEquals("2. 立体几何初步、平面解析几何初步",
				((TextView) second.findViewById(R.id.tv_ts_xxb_child_title)).getText().toString());
		assertTrue(((CheckBox) lv.getChildAt(1).findViewById(R.id.cb_ts_xxb_zsd)).isChecked());
		// showing the list opens nothing
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The list's own id for position 2 is passed, so the click reaches the same handler a real
		// tap would.
		lv.performItemClick(second, 2, lv.getItemIdAtPosition(2));
		ShadowLooper.idleMainLooper();
		assertTrue(((CheckBox) lv.getChildAt(2).findViewById(R.id.cb_ts_xxb_zsd)).isChecked());
		assertTrue(!((CheckBox) lv.getChildAt(1).findViewById(R.id.cb_ts_xxb_zsd)).isChecked());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Clicking the first point, position 1, opens its page. The null that follows shows only
		// one screen was started.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		assertEquals(XxbDjActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
