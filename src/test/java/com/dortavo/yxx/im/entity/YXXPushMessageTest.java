/*
 * Checks how YXXPushMessage parses a push body string. A body written through PushMsg's setters
 * must read back the same through the getters and the type checks. A server-style JSON body must
 * set the right flags whether ty is a number or a string, and a non-JSON body keeps its text while
 * the parsed fields stay empty. The last test hands a system message to SysMsg and reads the group
 * request's fields back.
 */
package com.dortavo.yxx.im.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.msg.SysMsg;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 推送消息体: 发送方用 set 方法写, 通知中心解析后按类型分组、打开
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YXXPushMessageTest {

	/**
	 * Builds the message from its body alone, the same way a received push arrives.
	 */
	private static YXXPushMessage received(String body) {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setBody(body);
		return pm;
	}

	@Test
	public void sentNoticeParsesOnTheReceivingSide() {
		PushMsg sent = new PushMsg();
		sent.setVer(1);
		sent.setTy(3);
		sent.setTarget("activity");
		sent.setTitle("停课");
		// The quotes inside nr check that the escaping survives the round trip through the body
		// string.
		sent.setNr("明天\"停课\"");
		sent.setParam("tzid", "12");

		YXXPushMessage pm = received(sent.getBody());
		assertTrue(pm.isNotice() && pm.isTargetActivity());
		assertFalse(pm.isTargetWeb() || pm.isSys() || pm.isZy());
		assertEquals(3, pm.getTy());
		assertEquals("停课", pm.getTitle());
		assertEquals("明天\"停课\"", pm.getNr());
		assertEquals("12", pm.getParam("tzid"));
	}

	@Test
	public void typesAndParamsFromAServerBody() {
		YXXPushMessage pm = received("{\"ty\":21,\"target\":\"activity\",\"zy_type\":\"zysj\",\"zy_key\":\"k1\"}");
		assertTrue(pm.isTishen() && pm.isShijuan());
		assertFalse(pm.isWeike() || pm.isCj());
		assertEquals("k1", pm.getParam("zy_key"));
		// A ty given as the string "14" is read the same as a number.
		assertTrue(received("{\"ty\":\"14\"}").isCj());
		assertTrue(received("{\"target\":\"web\",\"url\":\"http://127.0.0.1/a\"}").isTargetWeb());

		// A body that is not JSON keeps its text, while ty falls back to 0 and nr stays null.
		YXXPushMessage bad = received("not json");
		assertEquals(0, bad.getTy());
		assertNull(bad.getNr());
		assertEquals("not json", bad.getBody());
	}

	@Test
	public void systemMessageCarriesItsRequest() {
		YXXPushMessage pm = received("{\"target\":\"sys\",\"type\":\"qun_member_join_find\",\"qid\":\"q1\",\"sqid\":\"s9\",\"nr\":\"我是张三\"}");
		assertTrue(pm.isSys() && SysMsg.isMe(pm));
		SysMsg sm = SysMsg.init(pm);
		assertEquals("qun_member_join_find", sm.getType());
		assertEquals("q1", sm.getQid());
		assertEquals("s9", sm.getParam("sqid"));
		assertEquals("我是张三", sm.getNr());
	}
}
