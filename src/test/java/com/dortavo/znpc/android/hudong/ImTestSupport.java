package com.dortavo.znpc.android.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dortavo.jsxx.imc.android.IM;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.hudong.huihua.ChatActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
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

	/** userid's client in the group's room, once it sees the phone there */
	public MultiUserChat withThePhone(String userid, String qid) throws Exception {
		MultiUserChat room = new MultiUserChat(other(userid), IMManager.getImQunOrDiscussUrl(qid));
		DiscussionHistory none = new DiscussionHistory();
		none.setMaxStanzas(0);
		room.join(IMManager.getImUserid(userid) + "~test", null, none, 5000);
		waitFor(() -> room.getOccupantsCount() == 2);
		assertEquals("the phone is in the room", 2, room.getOccupantsCount());
		return room;
	}

	/**
	 * the phone loses its connection, and the room sees it leave; the IM service connects again, as
	 * KeepAliveService has it do (now and then the server does not answer a new stream, and it
	 * tries again)
	 */
	public void reconnect(MultiUserChat room) throws Exception {
		IM im = IM.Stub.asInterface(service.get().onBind(null));
		im.disconnect();
		waitFor(() -> room.getOccupantsCount() == 1);
		assertEquals("the phone has left the room", 1, room.getOccupantsCount());
		for (int attempt = 1; !im.reConnection() && attempt < 3; attempt++) {
			Thread.sleep(1000);
		}
		waitFor(IMManager::isLogin);
		assertTrue("the IM login did not finish", IMManager.isLogin());
	}

	/** what is said in the room reaches the group's chat screen on the phone */
	public static void saidArrives(MultiUserChat room, String qid, String text) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra(ChatActivity.HUIHUA_TYPE, ChatActivity.HUIHUA_TYPE_QUNZU);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				it.putExtra("im_Qun", IMQunAndDiscusCache.cache.getQun(qid))).setup().get();
		MsgParse body = new MsgParse();
		body.add(text);
		room.sendMessage(body.getBody());
		waitFor(() -> chat.getmDataArrays().stream().anyMatch(m -> text.equals(m.getNr().getParam("text"))));
		assertTrue("what is said in the room reaches the chat screen",
				chat.getmDataArrays().stream().anyMatch(m -> text.equals(m.getNr().getParam("text"))));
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
