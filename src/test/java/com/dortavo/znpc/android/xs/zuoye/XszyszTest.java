/*
 * Logs in as the student xs01, picks 数学 in the subject spinner of the homework settings screen and
 * saves it, then checks that the homework book opens on that subject. The settings must be saved
 * before Zuoyeben is built, because the book is expected to open with the saved choice.
 */
package com.dortavo.znpc.android.xs.zuoye;

import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.text;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;
import android.widget.Spinner;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * The homework settings (Xszysz): the stage and subject chosen there are the ones the homework
 * screens open with.
 */
@RunWith(RobolectricTestRunner.class)
public class XszyszTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void chosenSubjectIsTheOneTheHomeworkBookOpensWith() throws Exception {
		ServerRule.login("xs01");
		Xszysz settings = Robolectric.buildActivity(Xszysz.class).setup().get();
		// The spinner's items are read only after this settle, so the search below sees the filled
		// list.
		ServerRule.settle();
		Spinner km = (Spinner) settings.findViewById(R.id.sp_xs_zysz_km);
		// If 数学 is not among the items, shuxue stays -1. If it appears more than once, the last
		// match wins.
		int shuxue = -1;
		for (int i = 0; i < km.getCount(); i++) {
			if ("数学".equals(km.getItemAtPosition(i))) {
				shuxue = i;
			}
		}
		km.setSelection(shuxue);
		ServerRule.settle();
		settings.findViewById(R.id.btn_xs_zysz_bcsz).performClick();
		// This toast is the only sign in the test that the save went through before the book is
		// opened.
		assertEquals("更改设置成功！", ShadowToast.getTextOfLatestToast());

		Zuoyeben book = Robolectric.buildActivity(Zuoyeben.class).setup().get();
		ServerRule.settle();
		assertEquals("数学", text(book, R.id.btn_xs_zuoye_zuoyeben_main_km));
		// With 数学 chosen, the book lists two homework items for xs01.
		assertEquals(2, ((ListView) book.findViewById(R.id.lv_xs_zy_zyb)).getAdapter().getCount());
	}
}
