/*
 * Checks the about screen's version text and its intro link. It then runs the update check three
 * ways against the update XML the server serves. First come the files under stubs/server/files,
 * then a temporary XML with versionCode 2 whose prompt is declined, then the same offer whose
 * package file is plain text. Each swap of the server's file root is undone in a finally block, so
 * a failing step does not leave later tests reading the temporary folder.
 */
package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

import server.SchoolServer;

/**
 * About, version and the update check: GuanyuActivity and eb.android.UpdateManager against
 * the update XML <package>.xml that the school server stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class GuanyuActivityTest {

	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * TemporaryFolder gives each test a fresh directory, removed afterwards, for the replacement
	 * XML and package file.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	@Test
	public void updateCheckComparesWithTheServersVersion() throws Exception {
		GuanyuActivity a = Robolectric.buildActivity(GuanyuActivity.class).setup().get();
		assertTrue(((TextView) a.findViewById(R.id.tv_guanyu_bb)).getText().toString().endsWith("V1.0"));
		a.findViewById(R.id.layout_guanyu_rjjs).performClick();
		assertEquals(AppIntroduceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent()
				.getClassName());

		// the server has this version
		a.findViewById(R.id.layout_guanyu_jcgx).performClick();
		ServerRule.settle();
		// This same toast comes back later when the update prompt is declined, so it covers both
		// cases.
		assertEquals("没有检测到新版本或者更新已被取消", ShadowToast.getTextOfLatestToast());

		// the server has a newer one: asked, and declined
		Files.write(new File(files.getRoot(), "com.dortavo.yxx.android.xml").toPath(),
				("<update versionCode=\"2\" versionName=\"1.1\" apk=\"yxx.apk\" msg=\"修正了登录问题\" />")
						.getBytes(StandardCharsets.UTF_8));
		// The server now reads files from the temporary folder, where versionCode 2 and
		// versionName 1.1 are offered.
		SchoolServer.setFileRoot(files.getRoot());
		try {
			// Toasts are reset before the check, so the count below shows that no toast came along
			// with the prompt.
			ShadowToast.reset();
			a.findViewById(R.id.layout_guanyu_jcgx).performClick();
			ServerRule.settle();
		} finally {
			SchoolServer.setFileRoot(new File("stubs/server/files"));
		}
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本有更新", shadowOf(ask).getTitle().toString());
		// The prompt names versionName 1.1, not the versionCode.
		assertTrue(shadowOf(ask).getMessage().toString().contains("最新版本是: 1.1"));
		assertEquals(0, ShadowToast.shownToastCount());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("没有检测到新版本或者更新已被取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUpdatePackageThatIsNotThisAppIsNotOpenedForInstall() throws Exception {
		GuanyuActivity a = Robolectric.buildActivity(GuanyuActivity.class).setup().get();
		Files.write(new File(files.getRoot(), "com.dortavo.yxx.android.xml").toPath(),
				("<update versionCode=\"2\" versionName=\"1.1\" apk=\"yxx.apk\" />").getBytes(StandardCharsets.UTF_8));
		// The package file holds plain text, not an installable package.
		Files.write(new File(files.getRoot(), "yxx.apk").toPath(), "不是安装包".getBytes(StandardCharsets.UTF_8));
		SchoolServer.setFileRoot(files.getRoot());
		try {
			a.findViewById(R.id.layout_guanyu_jcgx).performClick();
			ServerRule.settle();
			// The positive button accepts the update, and the second settle lets the work it
			// starts finish before the checks.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ServerRule.settle();
		} finally {
			SchoolServer.setFileRoot(new File("stubs/server/files"));
		}
		// A package that fails the check gives the 升级包校验失败 message, starts no activity, and leaves
		// the about screen open.
		assertEquals("升级包校验失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
