/*
 * Checks ProgressExecutor's threading and error path, plus DialogUtils.showConfirmDialog. execute
 * must run off the main thread while doResult and doException run on it, and an executor may be
 * started a second time. A thrown exception reaches doException, whose default shows the
 * exception's message in a dialog. Callbacks append to the shared events list, and waitFor pumps
 * Robolectric's main looper so that results posted from the background thread get delivered.
 */
package eb.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgressExecutorTest {

	/**
	 * JUnit creates a new test instance for each method, so this list starts empty in every test.
	 */
	private final List<Object> events = new ArrayList<Object>();

	/** runs the main looper until n events arrived */
	private void waitFor(int n) throws InterruptedException {
		// The loop is bounded at 500 rounds of 10 ms, about five seconds. On timeout it returns
		// quietly and the assertions that follow report the shortfall.
		for (int i = 0; i < 500 && events.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void executeRunsOffTheUiThreadAndResultsOnIt() throws Exception {
		final Thread main = Thread.currentThread();
		final int[] runs = { 0 };
		// The executor is built with a null activity, so the background run and the result
		// delivery are checked without any screen.
		ProgressExecutor<Integer> pe = new ProgressExecutor<Integer>(null) {
			@Override
			public Integer execute() {
				synchronized (runs) {
					runs[0]++;
					// A run on the main thread returns -1, which fails the "> 0" assertion. The
					// locked counter gives 1 on the first run and 2 on the second.
					return Thread.currentThread() == main ? -1 : runs[0];
				}
			}

			@Override
			public void doResult(Integer t) {
				events.add(Thread.currentThread());
				events.add(t);
			}
		};
		pe.start();
		waitFor(2);
		// The second start comes only after the first result has arrived, and waitFor(4) then
		// waits for the second thread/result pair.
		pe.start(); // may be started again
		waitFor(4);
		assertSame(main, events.get(0));
		assertSame(main, events.get(2));
		assertTrue((Integer) events.get(1) > 0 && (Integer) events.get(3) > 0);
		// Integer values from -128 to 127 are cached boxes, so 1 and 1 would be the same object;
		// not-same therefore proves the two runs returned different counts, here 1 and 2.
		assertNotSame(events.get(1), events.get(3));
	}

	@Test
	public void failureGoesToDoExceptionWhichShowsTheMessage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ProgressExecutor<Void>(activity) {
			@Override
			public Void execute() throws Exception {
				throw new Exception("网络不给力");
			}

			@Override
			public void doException(Exception ex) {
				events.add(Thread.currentThread());
				// Calling super keeps the default behaviour, so the dialog below is the one
				// doException itself shows.
				super.doException(ex);
			}
		}.start();
		waitFor(1);
		// One more idle lets the dialog posted by doException appear before it is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one event means doException ran once.
		assertEquals(1, events.size());
		Dialog dlg = ShadowDialog.getLatestDialog();
		TextView msg = (TextView) dlg.findViewById(android.R.id.message);
		assertEquals("网络不给力", msg.getText().toString());
	}

	@Test
	public void dialogActionReturningFalseKeepsTheDialogOpen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The flag is held in a one-element array so that the anonymous action can see changes
		// made after it is created.
		final boolean[] ok = { false };
		AlertDialog dlg = (AlertDialog) DialogUtils.showConfirmDialog(activity, "确认", "保存吗?", new DialogAction() {
			public boolean action() {
				return ok[0];
			}
		});
		// The action returns false here, so the click leaves the dialog showing; after the flag
		// becomes true, the second click closes it.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dlg.isShowing());
		ok[0] = true;
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(!dlg.isShowing());
	}
}
