package com.dortavo.jsxx.imc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.android.ServerRule;

import eb.client.ClientLoginUser;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.Data;
import server.im.ImServer;

/**
 * The IM service after log-in: it logs in to the IM server with the user's token, and what arrives
 * (chat messages, pushes) reaches the open screens as broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

	@Rule
	public ServerRule server = new ServerRule();

	private Application app;
	private ServiceController<IMService> service;
	private XMPPTCPConnection other;

	/** an open screen that takes the chat messages it receives (as the chat screen does) */
	public static class Inbox extends ReceiveActivity {
		final List<IMMsg> got = new ArrayList<IMMsg>();

		@Override
		public boolean onMessageReceive(IMMsg msg) {
			got.add(msg);
			return msg.isMessage();
		}

		List<IMMsg> chats() {
			List<IMMsg> chats = new ArrayList<IMMsg>();
			for (IMMsg msg : got) {
				if (msg.isMessage()) {
					chats.add(msg);
				}
			}
			return chats;
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		IMManager.im = null;
	}

	@After
	public void tearDown() throws Exception {
		if (other != null) {
			other.disconnect();
		}
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * xs01 logs in to the app (the login service gives the IM server its token) and the app starts
	 * its IM service, as MyLoginActivity.gotoMain does
	 */
	private void loginAndStartService() throws Exception {
		ServerRule.login("xs01");
		// the host's part: Android runs the service the app starts and binds; unbinding does not
		// tell the app the service has gone
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		service = Robolectric.buildService(IMService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
				service.get().onBind(null));
		assertTrue(IMManager.startService());
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!IMService.class.getName().equals(started.getComponent().getClassName()));
		service.get().onStartCommand(started, 0, 1);
		ServerRule.settle();
	}

	/** another user's XMPP client */
	private XMPPTCPConnection connectOther(String userid) throws Exception {
		ImServer.addUser(userid, "t-" + userid);
		XMPPTCPConnection c = new XMPPTCPConnection(new ConnectionConfiguration(ImServer.getDomain(),
				ImServer.getPort(), ImServer.getDomain()));
		c.connect();
		c.login(IMManager.getImUserid(userid), "t-" + userid);
		return c;
	}

	/** runs the main looper until the screen has a chat message, 60 s at most */
	private static void waitForChat(Inbox inbox) throws Exception {
		for (int i = 0; i < 1200 && inbox.chats().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void serviceLogsInAndAChatMessageReachesTheOpenScreen() throws Exception {
		loginAndStartService();
		assertTrue(IMManager.isLogin());
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();

		other = connectOther("js01");
		Message m = new Message(IMManager.getImUrl("xs01"), Message.Type.chat);
		MsgParse body = new MsgParse();
		body.add("下午三点开家长会");
		m.setBody(body.getBody());
		other.sendPacket(m);

		waitForChat(inbox);
		IMMsg msg = inbox.chats().get(0);
		assertTrue(msg.isMessage());
		assertEquals(0, msg.getType());
		assertEquals("js01", IMMsg.getAppUserid(msg.getFrom()));
		MsgParse p = new MsgParse();
		p.setBody(msg.getBody());
		assertEquals("下午三点开家长会", p.getText());
		assertNotNull(msg.getSendTime());
	}

	@Test
	public void aPushNoScreenTakesBecomesANotificationThatOpensThePushScreen() throws Exception {
		loginAndStartService();
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		other = connectOther("js01");
		Message m = new Message(IMManager.getImUrl("xs01"), Message.Type.chat);
		m.setBody(new MsgParse().getBody());
		other.sendPacket(m);
		waitForChat(inbox);

		YXXPushMessage pm = new YXXPushMessage();
		pm.setVer(1);
		pm.setTy(3);
		pm.setTarget("activity");
		pm.setTitle("停课通知");
		pm.setNr("明天停课一天");
		String id = ImServer.push("xs01", pm);

		// the chat message was taken by the open screen, the push by none: after the service's
		// check (every 3 s) only the push is in the status bar
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 600 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Thread.sleep(200);
		assertTrue(inbox.got.stream().anyMatch(IMMsg::isPushMessage));
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		assertEquals("[推送] 明天停课一天", shadowOf(n).getContentText().toString());
		assertEquals(6, Data.integer(Data.first(ImServer.PUSH_TABLE, "id", id), "status"));

		// tapping it: the system opens the push screen with the push
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("jsxx_com.dortavo.yxx.android://4", tap.getDataString());
		IMMsg im = new IMMsg();
		im.decode(tap.getStringExtra("msg"));
		assertTrue(im.isPushMessage());
		assertEquals(id, im.getId());
		YXXPushMessage opened = new YXXPushMessage();
		opened.setBody(im.getBody());
		assertEquals("停课通知", opened.getTitle());
		ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
		assertEquals("com.dortavo.znpc.android.main.PushActionActivity", target.activityInfo.name);
	}

	@Test
	public void aPushMadeWhileTheUserWasAwayArrivesAtLogIn() throws Exception {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setTy(11);
		pm.setNr("期中考试成绩已发布");
		String id = ImServer.push("xs01", pm);
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();

		loginAndStartService();
		for (int i = 0; i < 600 && inbox.got.stream().noneMatch(IMMsg::isPushMessage); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		IMMsg push = inbox.got.stream().filter(IMMsg::isPushMessage).findFirst().get();
		assertEquals(id, push.getId());
		YXXPushMessage got = new YXXPushMessage();
		got.setBody(push.getBody());
		assertEquals("期中考试成绩已发布", got.getNr());
	}

	@Test
	public void keepAliveBringsTheUserBackAfterTheServerWasGone() throws Exception {
		loginAndStartService();
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		ServiceController<KeepAliveService> keepAlive = Robolectric.buildService(KeepAliveService.class).create();
		try {
			int port = ImServer.getPort();
			ImServer.stop();
			ImServer.start(port);
			ImServer.addUser("xs01", ClientLoginUser.user.getUser().getToken());
			other = connectOther("js01");
			Message m = new Message(IMManager.getImUrl("xs01"), Message.Type.chat);
			MsgParse body = new MsgParse();
			body.add("收到请回复");
			m.setBody(body.getBody());
			other.sendPacket(m);

			// the clock's tick wakes the keep-alive check, which finds the connection dead and
			// logs in again; the message kept for the user meanwhile then arrives
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			waitForChat(inbox);
			assertEquals(1, inbox.chats().size());
			MsgParse p = new MsgParse();
			p.setBody(inbox.chats().get(0).getBody());
			assertEquals("收到请回复", p.getText());
			assertTrue(IMManager.isLogin());
		} finally {
			keepAlive.destroy();
		}
		// the keep-alive thread ends with its service, so it logs no one in again
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("IMKeepAliveThread".equals(t.getName())) {
				t.join(10000);
				assertFalse(t.isAlive());
			}
		}
	}
}
