package eb.cache;

import java.util.List;
import java.util.Map;

/**
 * 客户端缓存的数据来源
 */
public interface IClientCache<K, V> {

	/**
	 * 取缓存的全部数据(按顺序)
	 * 
	 * @param implClassName 服务器端缓存的实现类名
	 * @param subCacheName 子缓存名, 没有为 null
	 * @param env 取数的环境参数
	 * @return 数据, 取不到时为 null
	 */
	public List<CacheEntry<K, V>> loadValues(String implClassName, String subCacheName, Map<?, ?> env)
			throws Exception;
}
