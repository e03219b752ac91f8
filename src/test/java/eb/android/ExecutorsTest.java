/*
 * Runs ProgressExecutors and a DownloadExecutor with ServerRule active. The first test gives three
 * executors to AndroidUtils.seqExecute, each recording its load and show steps, and after
 * ServerRule.settle() checks that the steps strictly alternate. The second test writes a file into
 * a temporary folder and points SchoolServer's file root there. It downloads the file through the
 * app URL, then checks the saved bytes, that the progress dialog is closed and that an ACTION_VIEW
 * intent for the file was started.
 */
package eb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

import com.dortavo.yxx.android.ServerRule;

import eb.client.ParamProviderFactory;
import server.SchoolServer;

/**
 * Background work in a row (AndroidUtils.seqExecute, SeqExecutor: each one's result is shown
 * before the next starts) and a file downloaded with its progress dialog and then opened
 * (DownloadExecutor, as the update and the speech engine files use it).
 */
@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	@Test
	public void executorsRunInTurnEachAfterTheResultBefore() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// execute and doResult may run on different threads, so each add locks the list.
		final List<String> steps = new ArrayList<String>();
		ProgressExecutor<?>[] pe = new ProgressExecutor<?>[3];
		for (int i = 0; i < 3; i++) {
			// Each anonymous executor needs its own final copy of the index, because it cannot
			// capture the changing loop variable i.
			final int n = i + 1;
			pe[i] = new ProgressExecutor<Integer>(a, false) {
				@Override
				public Integer execute() throws Exception {
					synchronized (steps) {
						steps.add("load" + n);
					}
					return n;
				}

				@Override
				public void doResult(Integer t) {
					synchronized (steps) {
						steps.add("show" + t);
					}
				}
			};
		}
		AndroidUtils.seqExecute(pe);
		ServerRule.settle();
		// This order can only come from running each executor after the previous result: if they
		// overlapped, load2 could appear before show1.
		assertEquals(Arrays.asList("load1", "show1", "load2", "show2", "load3", "show3"), steps);
	}

	@Test
	public void downloadedFileIsSavedAndOpened() throws Exception {
		Files.write(new File(files.getRoot(), "notice.txt").toPath(), "明天放假".getBytes(StandardCharsets.UTF_8));
		// The default root is restored in the finally block, so later tests see the usual files
		// even if the download throws.
		SchoolServer.setFileRoot(files.getRoot());
		// The target lies in a subfolder "got" that the test itself never creates.
		String path = new File(files.getRoot(), "got/notice.txt").getPath();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The URL ends in "/notice.txt", matching the file name written under the served root.
		DownloadExecutor exec = new DownloadExecutor(a, ParamProviderFactory.getParamProvider().getAppURL() + "/notice.txt", path);
		try {
			exec.start();
			ServerRule.settle();
		} finally {
			SchoolServer.setFileRoot(new File("stubs/server/files"));
		}
		assertEquals("明天放假", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		assertFalse(exec.getProgressDialog().isShowing());
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("file://" + path, open.getData().toString());
		assertEquals("text/plain", open.getType());
	}
}
