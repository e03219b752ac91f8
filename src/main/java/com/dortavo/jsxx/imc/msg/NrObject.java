/*
 * Base content object made of a fixed type identifier plus an insertion-ordered parameter map.
 * toMap and fromMap convert to and from the flat maps that MsgJson handles, moving the type
 * between the id field and the map's "id" key. Subclasses add typed setters over setParam.
 */
package com.dortavo.jsxx.imc.msg;

import eb.io.Serializable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息体中的一个内容对象: 类型标识(id)加一组参数. 常用参数: href 消息对象标识(objid),
 * desc 描述, l 文件长度, s 语音/视频秒数, jsz 接收者.
 * 从消息体解析出来的都是本类的实例, 需要子类时用子类的 copyFrom 方法转换.
 */
public class NrObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;// 类型标识
	/**
	 * LinkedHashMap keeps parameters in insertion order, so the key order in toMap, and so in the
	 * JSON, stays stable.
	 */
	private final Map<String, String> mParam = new LinkedHashMap<String, String>();

	protected NrObject(String id) {
		this.id = id;
	}

	/**
	 * 复制 src 的全部参数, 类型标识用 id.
	 */
	protected NrObject(String id, NrObject src) {
		this(id);
		// Only the parameters are copied; since values are strings, later changes to either map do
		// not affect the other.
		mParam.putAll(src.mParam);
	}

	public String getId() {
		return id;
	}

	public String getHref() {
		return getParam("href");
	}

	public String getParam(String key) {
		return mParam.get(key);
	}

	/**
	 * 参数没有或不是整数时为 0.
	 */
	public int getInt(String key) {
		String v = mParam.get(key);
		if (v == null) {
			return 0;
		}
		try {
			// " 12 " gives 12, while "1.5" or a value past the int range gives 0.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * value 为 null 时去掉该参数.
	 */
	protected void setParam(String key, String value) {
		if (value == null) {
			mParam.remove(key);
		} else {
			mParam.put(key, value);
		}
	}

	public String getDesc() {
		return getParam("desc");
	}

	public void setDesc(String desc) {
		setParam("desc", desc);
	}

	public void setLength(int length) {
		setParam("l", String.valueOf(length));
	}

	/**
	 * 编码用: 类型标识在前, 再是参数.
	 */
	Map<String, String> toMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("id", id);
		map.putAll(mParam);
		return map;
	}

	static NrObject fromMap(Map<String, String> map) {
		String id = map.get("id");
		if (id == null) {
			throw new IllegalArgumentException("内容对象缺少类型标识 id");
		}
		NrObject nr = new NrObject(id);
		// The id key is removed after the copy, so the type lives only in the id field.
		nr.mParam.putAll(map);
		nr.mParam.remove("id");
		return nr;
	}
}
