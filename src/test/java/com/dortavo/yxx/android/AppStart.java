package com.dortavo.yxx.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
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
 * <p>
 * As the host it also runs the services that the app starts (the manifest's services): each is
 * created once, when the app first starts it, and given each intent that starts it
 * (onStartCommand); the app's bindService gets the service's own binder (see runServices).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** the manifest's services: class name -> the service, its binder given to bindService */
	static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** the services created so far, in their order */
	static final List<String> created = new ArrayList<>();
	static int startId;

	@Test
	public void start() throws Exception {
		start(System.getProperty("login"), System.getProperty("password", "123456"));
	}

	/** starts the app, acting as the user where one is given; returns the last screen */
	public static Activity start(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		prepareServices(app);
		Activity a = null;
		for (int i = 1; intent != null && i <= 20; i++) {
			a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			settle();
			act(a, user, password);
			shot(a, new File(dir, String.format("%02d-%s.png", i, a.getClass().getSimpleName())));
			intent = shadowOf(app).getNextStartedActivity();
			if (intent == null && a instanceof TabActivity) {
				// Robolectric's TabHost keeps the tabs without drawing them: the current tab's screen is next
				TabHost tabs = ((TabActivity) a).getTabHost();
				intent = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
			}
		}
		return a;
	}

	/**
	 * A host binds the app to a service's own binder: each service of the manifest is made (not yet
	 * created) and its binder given to bindService for its component. A host does not call
	 * onServiceDisconnected when the app unbinds.
	 */
	static void prepareServices(Application app) throws Exception {
		services.clear();
		created.clear();
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES).services) {
			ServiceController<? extends Service> c = Robolectric.buildService(Class.forName(s.name).asSubclass(Service.class));
			services.put(s.name, c);
			Intent bind = new Intent().setClassName(app, s.name);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), c.get().onBind(bind));
		}
	}

	/**
	 * Starts the services that the app has started since: a service is created the first time, and
	 * each start calls its onStartCommand with the app's intent. Robolectric lists the intent of a
	 * bindService among the started ones too; the app binds with the intent it has just started,
	 * which is no second start.
	 */
	static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent last = null;
		for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; last = it) {
			String name = it.getComponent().getClassName();
			ServiceController<? extends Service> c = services.get(name);
			if (it != last && c != null) {
				if (!created.contains(name)) {
					created.add(name);
					c.create();
				}
				c.withIntent(it).startCommand(0, ++startId);
			}
		}
	}

	/** destroys the services that were created, the last first (the end of the app's process) */
	public static void stopServices() {
		for (int i = created.size() - 1; i >= 0; i--) {
			services.get(created.get(i)).destroy();
		}
		created.clear();
	}

	/** what a new user with -Dlogin does on the guide, the login form and the child picker */
	static void act(Activity a, String user, String password) throws InterruptedException {
		View pager = a.findViewById(R.id.viewpager), id = a.findViewById(R.id.edUserId);
		if (user == null || user.isEmpty()) {
			return;
		} else if (pager instanceof ViewPager && a.getClass().getSimpleName().contains("InitApp")) {
			ViewPager guide = (ViewPager) pager;
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			a.findViewById(R.id.btn_init_yxx).performClick();
		} else if (id instanceof EditText) {
			((EditText) id).setText(user);
			((EditText) a.findViewById(R.id.edPwd)).setText(password);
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

	/**
	 * lets the screen's background work finish and its results reach the UI thread, one task at a
	 * time, so that a service the app starts runs before the app's next task (runServices)
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			for (int n = 0; n < 1000 && !shadowOf(Looper.getMainLooper()).isIdle(); n++) {
				runServices();
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			runServices();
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
