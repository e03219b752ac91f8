package eb.cache;

/**
 * 可放入缓存并在选择列表中显示的值
 */
public interface CacheValue {

	/**
	 * 缓存中的键
	 */
	public Object getValueKey();

	/**
	 * 显示的名称
	 */
	public String getValueName();

	/**
	 * 是否默认选中的值
	 */
	public boolean isDefaultValue();
}
