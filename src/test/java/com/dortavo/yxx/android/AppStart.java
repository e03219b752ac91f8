package com.dortavo.yxx.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

/**
 * Starts the app as the host would: the manifest's launcher activity under the manifest's
 * Application class; then each activity that a screen starts, in turn. A PNG of each screen
 * goes to target/screens/. Run: mvn test -Dtest=AppStart
 * <p>
 * With -Dlogin=userid (and -Dpassword, default 123456) it acts as a new user: it pages the guide
 * to its end and taps its button, logs in on the login form and picks the first child where a
 * parent is asked (and confirms a login over an earlier session), so that the start reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 1; intent != null && i <= 20; i++) {
			Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			settle();
			act(a);
			shot(a, new File(dir, String.format("%02d-%s.png", i, a.getClass().getSimpleName())));
			intent = shadowOf(app).getNextStartedActivity();
			if (intent == null && a instanceof TabActivity) {
				// Robolectric's TabHost keeps the tabs without drawing them: the current tab's screen is next
				TabHost tabs = ((TabActivity) a).getTabHost();
				intent = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
			}
		}
	}

	/** what a new user with -Dlogin does on the guide, the login form and the child picker */
	static void act(Activity a) throws InterruptedException {
		String user = System.getProperty("login");
		View pager = a.findViewById(R.id.viewpager), id = a.findViewById(R.id.edUserId);
		if (user == null || user.isEmpty()) {
			return;
		} else if (pager instanceof ViewPager && a.getClass().getSimpleName().contains("InitApp")) {
			ViewPager guide = (ViewPager) pager;
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			a.findViewById(R.id.btn_init_yxx).performClick();
		} else if (id instanceof EditText) {
			((EditText) id).setText(user);
			((EditText) a.findViewById(R.id.edPwd)).setText(System.getProperty("password", "123456"));
			a.findViewById(R.id.btLogin).performClick();
			settle();
			// a parent picks the first child; a login over an earlier session is confirmed
			for (int i = 0; i < 3; i++) {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog == null || !dialog.isShowing()) {
					break;
				} else if (dialog.getListView() != null && dialog.getListView().getAdapter() != null) {
					shadowOf(dialog).clickOnItem(0);
				} else {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
				settle();
			}
		}
		settle();
	}

	/** lets the screen's background work finish and its results reach the UI thread */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	static void shot(Activity a, File f) throws Exception {
		View v = a.getWindow().getDecorView();
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + f);
	}
}
