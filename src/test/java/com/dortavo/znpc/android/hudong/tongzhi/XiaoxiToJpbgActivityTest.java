/*
 * A single test logs in as teacher js01 and opens XiaoxiToJpbgActivity for exam 101, subject 02.
 * It checks the class spinner, then clicks the download button twice: the first click downloads
 * the report PDF into the user directory and relabels the button, and the second click starts an
 * ACTION_VIEW intent for that file.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;

/**
 * A teacher's commentary report opened from its push (extras testh, kmhh, kmmc as the push
 * router gives them): pick the class, download the report, open it.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoxiToJpbgActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void reportIsDownloadedAndOpened() throws Exception {
		ServerRule.login("js01");
		// testh goes in as an int extra, while kmhh and kmmc go in as strings.
		Intent it = new Intent().putExtra("testh", 101).putExtra("kmhh", "02").putExtra("kmmc", "数学");
		XiaoxiToJpbgActivity a = Robolectric.buildActivity(XiaoxiToJpbgActivity.class, it).setup().get();
		ServerRule.settle();
		Spinner bj = (Spinner) a.findViewById(R.id.sp_jpbg_bj);
		// js01 has two classes for this subject, and the first one is the spinner's initial
		// selection.
		assertEquals(2, bj.getAdapter().getCount());
		assertEquals("初一(1)班", ((Vrkkmbj) bj.getAdapter().getItem(0)).getBjmc());

		Button down = (Button) a.findViewById(R.id.btn_jpbg_down);
		down.performClick();
		ServerRule.settle();
		assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
		// After a successful download the same button offers to open the report instead of
		// downloading it again.
		assertEquals("打开讲评报告", down.getText().toString());
		// The expected name joins js01, exam 101 and subject 02 from the extras, followed by a
		// trailing 1.
		File pdf = new File(LoginUser.getUserDir() + "/jpbg/js01_101_02_1.pdf");
		// A real PDF starts with the ASCII header "%PDF", so the test reads the first bytes as
		// US-ASCII.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));

		// The second click opens the file that was saved, so the screen starts a viewer activity
		// instead of downloading.
		down.performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
	}
}
