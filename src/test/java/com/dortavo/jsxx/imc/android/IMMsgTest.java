/*
 * Checks that an IMMsg written by encode and read back by decode into a fresh IMMsg keeps its id,
 * addresses, body, send time and kind. It also checks that the action of each generated kind is
 * one a ReceiveIntentFilter for the same package accepts, and how getAppUserid turns user and
 * group addresses into app user ids.
 */
package com.dortavo.jsxx.imc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.sql.Timestamp;

/**
 * IMService 广播和通知栏中的消息: encode 写出, 界面 decode 读回
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMMsgTest {

	@Test
	public void groupMessageSurvivesEncodeAndReachesTheFilter() {
		IMMsg im = IMMsg.genQunMessage();
		im.setId("p1");
		im.setFrom("yxx_q1@conference.host/yxx_u2~x");
		im.setTo("yxx_u2");
		// The quotes and trailing newline in the body check that characters special to the
		// encoding come back unchanged.
		im.setBody("{\"a\":\"b\"}\n");
		// The milliseconds (the 123 in 1400000000123) must survive exactly, not be rounded to
		// whole seconds.
		im.setSendTime(new Timestamp(1400000000123L));

		IMMsg back = new IMMsg();
		back.decode(im.encode());
		assertEquals("p1", back.getId());
		assertEquals(im.getFrom(), back.getFrom());
		assertEquals("yxx_u2", back.getTo());
		assertEquals("{\"a\":\"b\"}\n", back.getBody());
		assertEquals(1400000000123L, back.getSendTime().getTime());
		// Type 1 is set by genQunMessage, not by any setter here, so it must travel through encode
		// as well.
		assertEquals(1, back.getType());
		assertTrue(back.isMessage() && back.isQunMessage());
		assertFalse(back.isPushMessage() || back.isSendStatusMessage());

		ReceiveIntentFilter filter = new ReceiveIntentFilter("pkg");
		// Covers the four kinds the service sends: a decoded group message, presence, push and
		// send status.
		for (IMMsg m : new IMMsg[] { back, IMMsg.genPresence(), IMMsg.genPush(), IMMsg.genSendStatusMessage() }) {
			assertTrue(filter.hasAction(IMMsg.getAction("pkg", m.getAction())));
		}
	}

	@Test
	public void pushAndStatusMessagesKeepTheirKind() {
		IMMsg push = IMMsg.genPush();
		// 通知栏定时器只处理有发送时间的消息
		assertNotNull(push.getSendTime());
		IMMsg back = new IMMsg();
		back.decode(push.encode());
		assertTrue(back.isPushMessage());
		assertFalse(back.isMessage());

		IMMsg status = IMMsg.genSendStatusMessage();
		// With body "9" the status reads as failed, as the assertions below require.
		status.setBody("9");
		// Reusing back checks that decode replaces the earlier push's kind instead of keeping it.
		back.decode(status.encode());
		assertTrue(back.isMessage() && back.isSendStatusMessage() && back.isSendFailed());
		assertFalse(back.isSendSuccess());
	}

	@Test
	public void appUseridFromUserAndGroupJids() {
		// The "yxx_" prefix, the domain and the resource are dropped and the rest is lower-cased:
		// "yxx_Tom_1@Host/Smack" gives "tom_1".
		assertEquals("tom_1", IMMsg.getAppUserid("yxx_Tom_1@Host/Smack"));
		// For a group address the room name before "@" is the result, not the member named after
		// the slash.
		assertEquals("q1", IMMsg.getAppUserid("yxx_q1@conference.host/yxx_u2~x"));
		assertEquals("u2~x", IMMsg.getAppUserid("yxx_u2~x"));
		assertNull(IMMsg.getAppUserid(null));
	}
}
