/*
 * Exposes system parameters through the AndroidCache machinery, backed by the server
 * implementation named in IMPL_CLASS_NAME, with one shared instance in cache.
 */
package eb.cache.android;

/**
 * 系统参数缓存. 服务器端缓存(实现类名 IMPL_CLASS_NAME)的每项键为 "模块.子模块.参数名", 值为参数值(String),
 * 如 "im.app.domain".
 */
public class SysparamCache extends AndroidCache<String, String> {

	public static final String IMPL_CLASS_NAME = "eb.sysparam.server.SysparamCacheImpl";

	public static final SysparamCache cache = new SysparamCache();

	public SysparamCache() {
		super("SysparamCache");
	}

	@Override
	protected String getImplClassName() {
		return IMPL_CLASS_NAME;
	}

	/**
	 * 参数值, 没有为 null
	 */
	public String getValue(String module, String subModule, String name) {
		// Joins the parts with dots, so ("im", "app", "domain") looks up "im.app.domain".
		return get(module + "." + subModule + "." + name);
	}
}
