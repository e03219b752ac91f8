/*
 * Checks the chat body format: getBody writes the content objects (sound, text, file receipts) and
 * setBody parses them back, as the receiver and the history do. roundTrip pairs the two so each
 * test compares what is read with what was written. It also covers bodies that are plain text,
 * including text that looks like an object array.
 */
package com.dortavo.jsxx.imc.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * 聊天消息体: 发送方 getBody 写出, 接收方(及历史记录) setBody 读回
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgParseTest {

	/**
	 * Reads a body into a fresh MsgParse, so nothing carries over from the writer's own object
	 * list.
	 */
	private static MsgParse roundTrip(MsgParse msg) {
		MsgParse back = new MsgParse();
		back.setBody(msg.getBody());
		return back;
	}

	@Test
	public void mediaObjectsSurviveEncodeAndParse() {
		MsgParse msg = new MsgParse();
		NrSound sound = new NrSound("v1.amr");
		// The quotes and parentheses check that the description is escaped on writing and restored
		// on parsing.
		sound.setDesc("a \"b\".amr (0.0100M)");
		sound.setSize(7);
		sound.setLength(10485);
		msg.add(sound);
		msg.add("说明\n第二行");

		List<NrObject> list = roundTrip(msg).list();
		assertEquals(2, list.size());
		NrObject nr = list.get(0);
		assertTrue(NrSound.isMe(nr.getId()));
		assertEquals("v1.amr", nr.getHref());
		// The sound's size and length travel under the keys "s" and "l".
		assertEquals(7, nr.getInt("s"));
		assertEquals(10485, nr.getInt("l"));
		assertEquals("a \"b\".amr (0.0100M)", nr.getDesc());
		assertTrue(NrText.isMe(list.get(1).getId()));
		// getText shows the sound as its description in brackets, followed by the text, newline
		// included.
		assertEquals("[a \"b\".amr (0.0100M)]说明\n第二行", roundTrip(msg).getText());
	}

	@Test
	public void plainTextIsItsOwnBodyAndForeignTextParsesAsText() {
		MsgParse msg = new MsgParse();
		msg.add("你好");
		// A message with only text uses the text itself as its body, with no object wrapping.
		assertEquals("你好", msg.getBody());

		// 以 [ 开头的文字不能被当成内容对象数组
		MsgParse bracket = new MsgParse();
		// Text that looks like a JSON object array must still parse back as a single text object.
		bracket.add("[{\"id\":\"img\"}]");
		MsgParse back = roundTrip(bracket);
		assertEquals(1, back.list().size());
		assertEquals("[{\"id\":\"img\"}]", back.getText());

		MsgParse foreign = new MsgParse();
		// A body from another client that is not a valid object array is read as one text object.
		foreign.setBody("[微笑] hi");
		assertTrue(NrText.isMe(foreign.list().get(0).getId()));
		assertEquals("[微笑] hi", foreign.getText());
	}

	@Test
	public void fileReceiptNamesItsReceiver() {
		MsgParse msg = new MsgParse();
		// A file receipt carries the receiver in "jsz" and has no "s" key.
		msg.setBody("[{\"id\":\"sysfile\",\"href\":\"f1.doc\",\"jsz\":\"yxx_all\"}]");
		NrObject nr = msg.getNrParse().list().get(0);
		assertTrue(NrSysFile.isMe(nr.getId()));
		assertEquals("yxx_all", NrSysFile.copyFrom_2(nr).getJsz());
		// A missing "s" reads as 0.
		assertEquals(0, nr.getInt("s"));
	}
}
