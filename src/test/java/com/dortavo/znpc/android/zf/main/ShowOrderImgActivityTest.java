/*
 * Opens the package introduction screen, which needs no server. It checks that the ViewPager has
 * four pages with one indicator dot each, and that the first page's 立即订阅 button finishes the
 * screen.
 */
package com.dortavo.znpc.android.zf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dortavo.znpc.android.R;

/**
 * The packages' introduction (套餐介绍, from 套餐订阅): four pages, each with a button back to the
 * subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowOrderImgActivityTest {

	@Test
	public void fourPagesAndTheButtonGoesBack() {
		// visible() lays out the pager, so its first page exists for getChildAt(0).
		ShowOrderImgActivity screen = Robolectric.buildActivity(ShowOrderImgActivity.class).setup().visible().get();
		ViewPager vp = (ViewPager) screen.findViewById(R.id.viewpager);
		assertEquals(4, vp.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) screen.findViewById(R.id.ll_init_dots)).getChildCount());
		Button subscribe = (Button) vp.getChildAt(0).findViewById(R.id.btn_init_yxx);
		assertEquals("立即订阅", subscribe.getText().toString());
		subscribe.performClick();
		assertTrue(screen.isFinishing());
	}
}
