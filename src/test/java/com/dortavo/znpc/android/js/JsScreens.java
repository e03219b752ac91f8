package com.dortavo.znpc.android.js;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.TxClientCache;
import com.dortavo.znpc.android.cache.XknlClientCache;
import com.dortavo.znpc.android.cache.YylxClientCache;

/**
 * Test support for the teacher's homework and question-bank screens: opening a screen and waiting
 * for its server calls, the rows of its lists, the texts of views, and the open drop-down menu (PopMenu).
 */
public final class JsScreens {

	private JsScreens() {
	}

	/** empties the question-bank caches an earlier test filled */
	public static void clearCaches() {
		TxClientCache.cache.clear();
		XknlClientCache.cache.clear();
		YylxClientCache.cache.clear();
	}

	public static <T extends Activity> T open(Class<T> screen) throws Exception {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ServerRule.settle();
		return activity;
	}

	/** opens the screen that this one started last, with its extras */
	public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		Intent started = shadowOf(from).getNextStartedActivity();
		if (started == null || !screen.getName().equals(started.getComponent().getClassName())) {
			throw new AssertionError("not started: " + screen.getName());
		}
		return open(screen, started);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the view of row i of a list */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** clicks row i of a list */
	public static void click(ListView list, int i) throws Exception {
		list.performItemClick(row(list, i), i, i);
		ServerRule.settle();
	}

	/** clicks a view and waits for the server calls it starts */
	public static void click(View v) throws Exception {
		v.performClick();
		ServerRule.settle();
	}

	/** picks an item of the drop-down menu that is open */
	public static void pick(String item) throws Exception {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView menu = (ListView) content.findViewById(R.id.js_pop_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View v = menu.getAdapter().getView(i, null, menu);
			if (item.equals(text(v, R.id.title))) {
				menu.performItemClick(v, i, i);
				ServerRule.settle();
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}
}
