package com.dortavo.jsxx.imc;

import com.dortavo.jsxx.imc.msg.MsgJson;

import eb.io.Serializable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 推送消息. 消息体是一个 JSON 对象, 全部内容都在其中, 如
 * {"ver":"1","ty":"3","target":"activity","title":"停课通知","nr":"明天停课","tzid":"12"}:
 * ver 版本, ty 类型, target 打开方式(activity 打开界面, web 打开网页, sys 系统消息),
 * title 标题, nr 内容, 其余为参数. 各 set 方法改写消息体.
 */
public class PushMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TARGET_ACTIVITY = "activity";
	private static final String TARGET_SYS = "sys";

	private String id;// 推送消息标识
	private String body;// 消息体
	private transient Map<String, String> mValue;// 解析后的消息体, 消息体不是 JSON 对象时为空

	public PushMsg() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	/**
	 * 消息体原样保存; 不是 JSON 对象时各参数都取不到.
	 */
	public void setBody(String body) {
		this.body = body;
		this.mValue = null;
	}

	private Map<String, String> values() {
		if (mValue == null) {
			mValue = new LinkedHashMap<String, String>();
			if (body != null) {
				try {
					mValue.putAll(MsgJson.parseObject(body));
				} catch (IllegalArgumentException e) {
					// 不是 JSON 对象, 没有参数
				}
			}
		}
		return mValue;
	}

	public String getParam(String key) {
		return values().get(key);
	}

	/**
	 * 设置一个参数并改写消息体, value 为 null 时去掉该参数.
	 */
	public void setParam(String key, String value) {
		Map<String, String> map = values();
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		body = MsgJson.toJson(map);
	}

	/**
	 * 没有类型或类型不是整数时为 0.
	 */
	public int getTy() {
		String ty = getParam("ty");
		if (ty == null) {
			return 0;
		}
		try {
			return Integer.parseInt(ty.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setTy(int ty) {
		setParam("ty", String.valueOf(ty));
	}

	public void setVer(int ver) {
		setParam("ver", String.valueOf(ver));
	}

	public void setTarget(String target) {
		setParam("target", target);
	}

	public String getNr() {
		return getParam("nr");
	}

	public void setNr(String nr) {
		setParam("nr", nr);
	}

	public String getTitle() {
		return getParam("title");
	}

	public void setTitle(String title) {
		setParam("title", title);
	}

	public boolean isTargetActivity() {
		return TARGET_ACTIVITY.equals(getParam("target"));
	}

	/**
	 * 系统消息(好友申请、入群邀请等), 内容见 SysMsg.
	 */
	public boolean isSysMessage() {
		return TARGET_SYS.equals(getParam("target"));
	}
}
