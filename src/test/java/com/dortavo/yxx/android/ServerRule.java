package com.dortavo.yxx.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.cache.RegisterQyCache;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.android.DeviceInfo;
import eb.android.ProgressExecutor;
import eb.android.AppParam;
import eb.android.user.Login;
import eb.cache.android.SysparamCache;
import eb.client.ClientLoginUser;
import eb.client.ParamProvider;
import eb.client.ParamProviderFactory;
import eb.http.HttpClientManager;
import eb.user.LoginUser;
import server.Data;
import server.SchoolServer;
import server.im.ImServer;

/**
 * Test support: the school server stand-in in this JVM on a free port, with its seed data and
 * services, and its IM server (server.im.ImServer) on another; the app's settings file
 * (AppParam.properties) pointing the app, the region list and the IM connection at them; and
 * what an earlier test in this JVM left in the app's static state cleared.
 * <p>
 * Logging in for a test: {@code ServerRule.login("xs01")} (xs01/jz01/js01/jyj01, any user of the
 * stand-in's table users), see {@link #login(String, int)}.
 */
public class ServerRule extends ExternalResource {

	@Override
	protected void before() throws Throwable {
		ClientLoginUser.user = null;
		ClientLoginUser.userDir = null;
		ClientLoginUser.loginTime = null;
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
		// caches kept from an earlier test (their values name that test's server)
		SysparamCache.cache.clear();
		RegisterQyCache.cache.clear();
		KmClientCache.cache.clear();
		com.dortavo.znpc.android.cache.IMFriendCache.cache.clear();
		com.dortavo.znpc.android.cache.IMQunAndDiscusCache.cache.clear();
		com.dortavo.znpc.android.cache.XdcodeCache.cache.clear();
		com.dortavo.znfx.xscx.client.cache.XdcodeCache.cache.clear();
		ParamProvider pp = ParamProviderFactory.getParamProvider();
		pp.setImDomain(null);
		pp.setImAppID(null);
	}

	/** logs in as a user of the stand-in (its password from table users); for a parent with several children the first is chosen */
	public static LoginUser login(String userid) throws Exception {
		return login(userid, 0);
	}

	/**
	 * Logs in as the login screen does (MyLoginActivity): eb.android.user.Login's account login with
	 * this device's values and the user's password from the stand-in's table users, which fills
	 * ClientLoginUser (LoginUser.isStudent()... and the user object) and the app's AppParam; then
	 * what the screen does before it opens the main screen: a parent's chosen child when there are
	 * several (index in Parent.getStudents(), kept in the "znpc_sp" preferences) and the IM domain
	 * and app id from the system parameters. The IM service is not started.
	 */
	public static LoginUser login(String userid, int child) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DeviceInfo device = new DeviceInfo(app);
		LoginUser lu = Login.login(userid, Data.str(Data.first("users", "userid", userid), "pwd"), device.getDeviceId(),
				DeviceInfo.getModel(), device.getSimId(), device.getPhone(), false, true);
		if (lu.getStatus() != LoginUser.STATUS_LOGINED) {
			throw new IllegalStateException("login of " + userid + ": status " + lu.getStatus());
		}
		Object user = ClientLoginUser.user.getUserObject();
		if (user instanceof Parent && ((Parent) user).getStudents().size() >= 2) {
			StringBuilder names = new StringBuilder();
			for (Student s : ((Parent) user).getStudents()) {
				names.append(s.getName()).append('#');
			}
			SharedPreferences.Editor e = app.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit();
			e.putString(userid + "defaultChilds", names.toString());
			e.putInt(userid + "defaultChild", child);
			e.commit();
		}
		ParamProvider pp = ParamProviderFactory.getParamProvider();
		String domain = SysparamCache.cache.getValue("im", "app", "domain");
		String prefix = SysparamCache.cache.getValue("im", "app", "prefix");
		if (domain != null) {
			pp.setImDomain(domain);
		}
		pp.setImAppID(prefix != null ? prefix.substring(0, prefix.length() - 1) : AppParam.getInstance().getSpecImAppID());
		return lu;
	}

	@Override
	protected void after() {
		ImServer.stop();
		SchoolServer.stop();
		SchoolServer.unregisterAll();
	}

	/**
	 * runs the main looper until the screens' background work (ProgressExecutor's threads) has
	 * finished and its results have reached the UI thread, 10 s at most (quiet for 120 ms: a task
	 * just handed to the pool counts as active only once its thread runs, late on a busy machine)
	 */
	public static void settle() throws Exception {
		Field f = ProgressExecutor.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(null);
		for (int quiet = 0, i = 0; quiet < 6 && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
	}
}
