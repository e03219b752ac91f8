/*
 * Checks that FenxiMainActivity builds its tab set from the short "type" extra: four tabs for type
 * 0, the grade head's lopsided screen at tab 1 for type 1, and three tabs for type 2, whose
 * intents carry the school, exam and subject extras on unchanged.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.dortavo.znpc.android.js.fenxi.jyj.JyjFenxiNjzbActivity;
import com.dortavo.znpc.android.js.fenxi.njz.NjzFenxiPksActivity;

/**
 * The analysis host's tabs by its "type": the class teacher's, the grade head's and the education
 * bureau's (which hands its school, exam and subject on to each tab).
 */
@RunWith(RobolectricTestRunner.class)
public class FenxiMainActivityTest {

	private static FenxiMainActivity open(Intent intent) {
		// No ServerRule is used here, so only the tab setup is checked, not any loaded data.
		return Robolectric.buildActivity(FenxiMainActivity.class, intent).setup().get();
	}

	@Test
	public void tabsFollowTheTypeAndCarryTheSchool() {
		// getTabItemCount reports how many tabs the host added for this type.
		assertEquals(4, open(new Intent().putExtra("type", (short) 0)).getTabItemCount());
		FenxiMainActivity njz = open(new Intent().putExtra("type", (short) 1));
		assertEquals(NjzFenxiPksActivity.class.getName(), njz.getTabItemIntent(1).getComponent().getClassName());

		// xdh is put as a short and read back as a short below; the other four values must reach
		// the tab intent unchanged.
		Intent jyj = new Intent().putExtra("type", (short) 2).putExtra("xdh", (short) 2).putExtra("xxh", 1001)
				.putExtra("testh", 102).putExtra("kmh", "02").putExtra("xxmc", "第一中学");
		FenxiMainActivity screen = open(jyj);
		assertEquals(3, screen.getTabItemCount());
		Intent njzb = screen.getTabItemIntent(2);
		assertEquals(JyjFenxiNjzbActivity.class.getName(), njzb.getComponent().getClassName());
		assertEquals(2, njzb.getShortExtra("xdh", (short) 0));
		assertEquals(1001, njzb.getIntExtra("xxh", 0));
		assertEquals(102, njzb.getIntExtra("testh", 0));
		assertEquals("02", njzb.getStringExtra("kmh"));
		assertEquals("第一中学", njzb.getStringExtra("xxmc"));
	}
}
