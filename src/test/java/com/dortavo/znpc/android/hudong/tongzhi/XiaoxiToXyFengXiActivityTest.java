/*
 * One test logs in as xs01 and opens XiaoxiToXyFengXiActivity for exam 101 with xdh 2 and type 0.
 * It reads the subject rows of the score list. From the 语文 row it clicks the analysis button,
 * which starts XtDtkActivity for subject 01, and then the report area, which saves a PDF under the
 * user's xscj folder and starts a viewer for it. Each started intent is taken from the activity
 * shadow in the order it was started.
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

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.xueye.XtDtkActivity;

/**
 * An exam's scores opened from its push (extras testh, xdh, title, type as the push router
 * gives them): each subject's score, its question analysis, its report as a PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoxiToXyFengXiActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void scoresAnalysisAndReport() throws Exception {
		ServerRule.login("xs01");
		// testh, xdh and type go in as int extras, and title goes in as a string.
		Intent it = new Intent().putExtra("testh", 101).putExtra("xdh", 2).putExtra("title", "初一上期中考试成绩")
				.putExtra("type", 0);
		XiaoxiToXyFengXiActivity a = Robolectric.buildActivity(XiaoxiToXyFengXiActivity.class, it).setup().get();
		ServerRule.settle();
		ListView lv = (ListView) a.findViewById(R.id.list);
		// 语文, 数学, 英语 and the total
		assertEquals(4, lv.getAdapter().getCount());
		// Row 0 is built directly from the adapter with no recycled view, the same way the list
		// would build it.
		View chinese = lv.getAdapter().getView(0, null, lv);
		assertEquals("语文", ((TextView) chinese.findViewById(R.id.imgfx)).getText().toString());
		// Score and full marks are shown as plain integer text, here 98 out of 120 for 语文.
		assertEquals("98", ((TextView) chinese.findViewById(R.id.chengji)).getText().toString());
		assertEquals("120", ((TextView) chinese.findViewById(R.id.manfen)).getText().toString());

		chinese.findViewById(R.id.btn_xyfx_list_jx).performClick();
		ServerRule.settle();
		Intent jx = shadowOf(a).getNextStartedActivity();
		// The analysis opens XtDtkActivity for the row's subject code, 01 for 语文.
		assertEquals(XtDtkActivity.class.getName(), jx.getComponent().getClassName());
		assertEquals("01", jx.getStringExtra("kmhh"));
		// The default of -1 makes a missing type extra fail the test instead of passing as 0.
		assertEquals(0, jx.getIntExtra("type", -1));

		// Clicking the report area triggers a download, and the settle waits for it before the
		// viewer intent is read.
		chinese.findViewById(R.id.ll_jpbg).performClick();
		ServerRule.settle();
		Intent pdf = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		File f = new File(pdf.getData().getPath());
		// Only the prefix of the name is fixed: user directory, xscj, user xs01 and xdh 2. The
		// message prints the actual path if the check fails.
		assertTrue(f.getPath(), f.getPath().startsWith(LoginUser.getUserDir() + "/xscj/xs01_2_"));
		// The saved file must begin with the PDF header "%PDF".
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));
	}
}
