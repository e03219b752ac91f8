/*
 * Describes one event the IM service sends to the UI. Instances are created through the gen
 * factories, which pair a broadcast kind with a type, and are carried as text through encode and
 * decode. The is methods derive meaning from type, action, from and body, so the same body value
 * is interpreted according to the type. getAppUserid maps IM JIDs back to application ids.
 */
package com.dortavo.jsxx.imc.android;

import com.dortavo.jsxx.imc.msg.MsgJson;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IMService 发给界面的消息(广播和通知栏 Intent 中的 "msg", 用 encode/decode 转为文本).
 * 类型(type): 0 单聊消息, 1 群或讨论组消息, 2 在线状态, 3 发送状态报告, 4 推送, 99 出错的消息.
 * 单聊和群消息、发送状态报告的广播种类(action)为 im_message, 在线状态为 im_presence,
 * 推送为 im_push.
 */
public class IMMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ACTION_MESSAGE = "im_message";
	private static final String ACTION_PRESENCE = "im_presence";
	private static final String ACTION_PUSH = "im_push";

	private static final int TYPE_MESSAGE = 0;
	private static final int TYPE_QUN = 1;
	private static final int TYPE_PRESENCE = 2;
	private static final int TYPE_SENDSTATUS = 3;
	private static final int TYPE_PUSH = 4;

	private String action;// 广播种类
	private int type;
	private String id;// 消息包标识或推送消息标识
	private String from;
	private String to;
	private String body;
	private String ex;// 出错信息
	private Timestamp sendTime;// 默认为生成的时间

	public IMMsg() {
		// Defaults to the creation time. decode replaces it, with null when the text has no
		// sendTime.
		sendTime = new Timestamp(System.currentTimeMillis());
	}

	private static IMMsg gen(String action, int type) {
		IMMsg im = new IMMsg();
		im.action = action;
		im.type = type;
		return im;
	}

	public static IMMsg genMessage() {
		return gen(ACTION_MESSAGE, TYPE_MESSAGE);
	}

	public static IMMsg genQunMessage() {
		return gen(ACTION_MESSAGE, TYPE_QUN);
	}

	public static IMMsg genPresence() {
		return gen(ACTION_PRESENCE, TYPE_PRESENCE);
	}

	public static IMMsg genSendStatusMessage() {
		return gen(ACTION_MESSAGE, TYPE_SENDSTATUS);
	}

	public static IMMsg genPush() {
		return gen(ACTION_PUSH, TYPE_PUSH);
	}

	/**
	 * 广播的 action: 包名.种类
	 */
	public static String getAction(String packageName, String action) {
		// For package a.b and kind im_push this gives a.b.im_push.
		return packageName + "." + action;
	}

	/**
	 * IM 用户(appid_userid@domain/resource)或群(appid_qid@conference.domain)的 jid 转为
	 * 应用的用户标识或群标识(小写): 去掉 /resource、@domain 和 "appid_" 前缀.
	 * 应用标识(appid)中不含 "_".
	 */
	public static String getAppUserid(String jid) {
		if (jid == null) {
			return null;
		}
		String u = jid;
		int idx = u.indexOf('/');
		if (idx >= 0) {
			u = u.substring(0, idx);
		}
		idx = u.indexOf('@');
		if (idx >= 0) {
			u = u.substring(0, idx);
		}
		// Only the first underscore is cut. app_u1@d/res becomes app_u1@d, then app_u1, then u1;
		// an id like app_u_1 keeps u_1.
		idx = u.indexOf('_');
		if (idx >= 0) {
			u = u.substring(idx + 1);
		}
		return u.toLowerCase();
	}

	public String encode() {
		// Insertion order keeps the JSON keys in a fixed order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("action", action);
		map.put("type", String.valueOf(type));
		map.put("id", id);
		map.put("from", from);
		map.put("to", to);
		map.put("body", body);
		map.put("ex", ex);
		// A null sendTime is left out, and decode then restores it as null.
		if (sendTime != null) {
			map.put("sendTime", String.valueOf(sendTime.getTime()));
		}
		return MsgJson.toJson(map);
	}

	/**
	 * 读入 encode 的结果
	 * @throws IllegalArgumentException text 不是 encode 的结果
	 */
	public void decode(String text) {
		Map<String, String> map = MsgJson.parseObject(text);
		try {
			action = map.get("action");
			// A missing or non-numeric type or sendTime raises NumberFormatException, rethrown
			// below as IllegalArgumentException. Fields already assigned before the failure keep
			// their new values.
			type = Integer.parseInt(map.get("type"));
			id = map.get("id");
			from = map.get("from");
			to = map.get("to");
			body = map.get("body");
			ex = map.get("ex");
			String t = map.get("sendTime");
			sendTime = t == null ? null : new Timestamp(Long.parseLong(t));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("不是 IM 消息: " + text, e);
		}
	}

	/**
	 * 广播种类
	 */
	public String getAction() {
		return action;
	}

	/**
	 * 通知栏的提示文字
	 */
	public String getTitle() {
		if (type == TYPE_PUSH) {
			return "您有新的通知";
		}
		// Only the type is checked, so a type 0 message from a conference JID still gets the plain
		// message title.
		if (type == TYPE_QUN) {
			return "您有新的群消息";
		}
		return "您有新的消息";
	}

	public boolean isMessage() {
		return ACTION_MESSAGE.equals(action);
	}

	/**
	 * 群或讨论组消息: 类型为 1, 或来自群(jid 含 "@conference.")
	 */
	public boolean isQunMessage() {
		return type == TYPE_QUN || (from != null && from.contains("@conference."));
	}

	public boolean isPushMessage() {
		return type == TYPE_PUSH;
	}

	public boolean isSendStatusMessage() {
		return type == TYPE_SENDSTATUS;
	}

	public boolean isPresenceOnline() {
		// Body 1 also means success for send status reports, so check the type first.
		return "1".equals(body);
	}

	public boolean isSendSuccess() {
		return "1".equals(body);
	}

	public boolean isSendFailed() {
		return "9".equals(body);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setEx(String ex) {
		this.ex = ex;
	}

	public Timestamp getSendTime() {
		return sendTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}
}
