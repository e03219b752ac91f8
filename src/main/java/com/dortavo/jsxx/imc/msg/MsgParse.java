/*
 * Holds a message as an ordered list of content objects and converts it to and from a body string.
 * getBody writes a single plain text as bare text and everything else as a JSON array through
 * MsgJson. setBody reverses this, treating any body that does not parse as an array as one text
 * object. getText flattens the list for display.
 */
package com.dortavo.jsxx.imc.msg;

import eb.io.Serializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图文消息: 一串内容对象(文字、图片、语音、视频、文件、系统提示).
 * 消息体(getBody/setBody)是这些对象的 JSON 数组, 如
 * [{"id":"img","href":"a1.jpg","desc":"a.jpg (0.0100M)","l":"10485"}];
 * 只有一段文字的消息, 消息体就是这段文字本身, 因而别的客户端发来的纯文本也能解析.
 */
public class MsgParse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 发送后的消息包标识
	/**
	 * Objects added by setBody are plain NrObject instances from fromMap. list() exposes this live
	 * list.
	 */
	private List<NrObject> vNr = new ArrayList<NrObject>();

	public MsgParse() {
	}

	public void add(String text) {
		add(new NrText(text));
	}

	public void add(NrObject nr) {
		vNr.add(nr);
	}

	public List<NrObject> list() {
		return vNr;
	}

	/**
	 * 内容对象的解析器, 就是本对象.
	 */
	public MsgParse getNrParse() {
		return this;
	}

	public String getBody() {
		// Text starting with [ goes through the array path, so text [ok] gives
		// [{"id":"text","text":"[ok]"}]. A null text takes this path too and is written without a
		// text key.
		if (vNr.size() == 1 && NrText.isMe(vNr.get(0).getId())) {
			String text = vNr.get(0).getParam("text");
			// 以 "[" 开头的文字按数组写出, 以免被当成内容对象数组解析
			if (text != null && !text.startsWith("[")) {
				return text;
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (NrObject nr : vNr) {
			list.add(nr.toMap());
		}
		return MsgJson.toJsonArray(list);
	}

	/**
	 * 不是内容对象数组的消息体整个作为一段文字; null 得到空的消息.
	 */
	public void setBody(String body) {
		// The list is replaced, not cleared, so a list returned earlier by list() keeps the old
		// content.
		vNr = new ArrayList<NrObject>();
		if (body == null) {
			return;
		}
		if (body.startsWith("[")) {
			try {
				// Parsing fills a temporary list. An element without id also throws
				// IllegalArgumentException, which sends the whole body to the text fallback with
				// vNr still empty.
				List<NrObject> list = new ArrayList<NrObject>();
				for (Map<String, String> map : MsgJson.parseArray(body)) {
					list.add(NrObject.fromMap(map));
				}
				vNr = list;
				return;
			} catch (IllegalArgumentException e) {
				// 不是内容对象数组, 按文字处理
			}
		}
		vNr.add(new NrText(body));
	}

	/**
	 * 通知栏等处显示的纯文本: 文字原样, 其它内容显示为 [描述].
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (NrObject nr : vNr) {
			// Text "see " followed by an image with desc a.jpg gives "see [a.jpg]"; objects whose
			// desc is missing or empty add nothing.
			if (NrText.isMe(nr.getId())) {
				String text = nr.getParam("text");
				if (text != null) {
					sb.append(text);
				}
			} else if (nr.getDesc() != null && nr.getDesc().length() > 0) {
				sb.append('[').append(nr.getDesc()).append(']');
			}
		}
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
