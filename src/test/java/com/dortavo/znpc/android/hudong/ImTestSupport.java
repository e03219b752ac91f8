package com.dortavo.znpc.android.hudong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dortavo.jsxx.imc.android.IM;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.yxx.android.ServerRule;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.im.ImServer;

/**
 * Test support for the 互动 screens: a user logged in with the app's IM service running (as after
 * MyLoginActivity.gotoMain), another user's XMPP client, and waiting for what arrives.
 */
public class ImTestSupport {

	private ServiceController<IMService> service;
	private XMPPTCPConnection other;

	/** logs userid in, starts and binds the IM service and waits until it has logged in */
	public void login(String userid) throws Exception {
		ChatLogin.login(userid);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		service = Robolectric.buildService(IMService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
				service.get().onBind(null));
		IMManager.startService();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!IMService.class.getName().equals(started.getComponent().getClassName()));
		service.get().onStartCommand(started, 0, 1);
		ServerRule.settle();
		waitFor(IMManager::isLogin);
		assertTrue("the IM login did not finish", IMManager.isLogin());
	}

	/** the phone loses its connection */
	public void disconnect() throws Exception {
		IM.Stub.asInterface(service.get().onBind(null)).disconnect();
	}

	/**
	 * the IM service connects again, as KeepAliveService has it do: now and then the server does
	 * not answer a new stream, and it tries again
	 */
	public void reconnect() throws Exception {
		IM im = IM.Stub.asInterface(service.get().onBind(null));
		for (int attempt = 1; !im.reConnection() && attempt < 3; attempt++) {
			Thread.sleep(1000);
		}
		waitFor(IMManager::isLogin);
		assertTrue("the IM login did not finish", IMManager.isLogin());
	}

	/** another user's XMPP client, logged in (one per test) */
	public XMPPTCPConnection other(String userid) throws Exception {
		ImServer.addUser(userid, "t-" + userid);
		for (int attempt = 1;; attempt++) {
			other = new XMPPTCPConnection(new ConnectionConfiguration(ImServer.getDomain(), ImServer.getPort(),
					ImServer.getDomain()));
			// a busy machine answers slowly
			other.setPacketReplyTimeout(20000);
			other.connect();
			try {
				other.login(IMManager.getImUserid(userid), "t-" + userid);
				return other;
			} catch (SmackException.NoResponseException e) {
				// now and then the server does not answer this client's resource binding: log in
				// again on a new connection
				other.disconnect();
				if (attempt == 3) {
					throw e;
				}
			}
		}
	}

	/**
	 * runs the main looper until the condition holds, 30 s at most; its clock goes on as the time
	 * passes, so the screens are laid out and drawn (the lists bind their rows)
	 */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		ServerRule.settle();
	}

	public void close() throws Exception {
		if (other != null) {
			other.disconnect();
		}
		if (service != null) {
			service.destroy();
		}
	}
}
