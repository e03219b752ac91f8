package com.dortavo.yxx.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;

import android.os.Looper;
import eb.android.ProgressExecutor;
import eb.android.AppParam;
import eb.client.ClientLoginUser;
import eb.http.HttpClientManager;
import server.SchoolServer;
import server.im.ImServer;

/**
 * Test support: the school server stand-in in this JVM on a free port, with its seed data and
 * services, and its IM server (server.im.ImServer) on another; the app's settings file
 * (AppParam.properties) pointing the app, the region list and the IM connection at them; and
 * what an earlier test in this JVM left in the app's static state cleared.
 */
public class ServerRule extends ExternalResource {

	@Override
	protected void before() throws Throwable {
		ClientLoginUser.user = null;
		ClientLoginUser.userDir = null;
		SchoolServer.start(0);
		SchoolServer.loadAll();
		ImServer.start(0);
		Properties p = new Properties();
		p.setProperty("SpecAppURL", SchoolServer.getUrl() + "/yxx");
		p.setProperty("QyCodeURL", SchoolServer.getUrl() + "/yxx");
		p.setProperty("ImPort", String.valueOf(ImServer.getPort()));
		try (FileOutputStream out = new FileOutputStream(new File(ClientLoginUser.curDir, "AppParam.properties"))) {
			p.store(out, null);
		}
		Field f = AppParam.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		HttpClientManager.getInstance().resetHttpClient();
	}

	@Override
	protected void after() {
		ImServer.stop();
		SchoolServer.stop();
		SchoolServer.unregisterAll();
	}

	/**
	 * runs the main looper until the screens' background work (ProgressExecutor's threads) has
	 * finished and its results have reached the UI thread, 10 s at most
	 */
	public static void settle() throws Exception {
		Field f = ProgressExecutor.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(null);
		for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
	}
}
