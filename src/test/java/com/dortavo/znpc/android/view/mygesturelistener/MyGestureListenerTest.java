/*
 * Checks that MyGestureListener.onFling calls next for a long leftward swipe and last for a long
 * rightward one, and neither for a mostly vertical or too short one.
 */
package com.dortavo.znpc.android.view.mygesturelistener;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A swipe to the left goes to the next question, to the right to the previous one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyGestureListenerTest {
	private final StringBuilder calls = new StringBuilder();
	/**
	 * next and last are overridden to record each call in order.
	 */
	private final MyGestureListener listener = new MyGestureListener() {
		protected void next() { calls.append("next "); }
		protected void last() { calls.append("last "); }
	};

	private void fling(float x1, float y1, float x2, float y2, float vx) {
		// The down and up events are 100 ms apart; only the x velocity varies between calls.
		listener.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x2, y2, 0), vx, 0);
	}

	@Test
	public void horizontalSwipesStepAndOthersDoNot() {
		// Leftward, 250 px, at -1500 px/s: next.
		fling(300, 100, 50, 120, -1500);
		// Rightward, 250 px, at 1500 px/s: last.
		fling(50, 100, 300, 90, 1500);
		fling(100, 100, 140, 400, 300); // mostly vertical
		fling(100, 100, 150, 100, 1500); // too short
		assertEquals("next last ", calls.toString());
	}
}
