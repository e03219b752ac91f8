/*
 * One code-table item. getValueKey boxes the int code into an Integer, which ConstantCache uses as
 * the key, and isDefaultValue is always false.
 */
package eb.entity;

import eb.cache.CacheValue;

import java.io.Serializable;

/**
 * 代码表的一项: 代码和名称, 放入常量缓存(ConstantCache)时代码为键
 */
public class ConstantEntity implements Serializable, CacheValue {

	private static final long serialVersionUID = 1L;

	private int key;//代码
	private String name;//名称

	public ConstantEntity(int key, String name) {
		this.key = key;
		this.name = name;
	}

	@Override
	public Object getValueKey() {
		return key;
	}

	@Override
	public String getValueName() {
		return name;
	}

	@Override
	public boolean isDefaultValue() {
		return false;
	}
}
