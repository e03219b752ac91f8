/*
 * Cache source whose entries come from the subclass's values(); loadValues ignores the server
 * class name, sub-cache name and environment it is given.
 */
package eb.cache;

import java.util.List;
import java.util.Map;

/**
 * 由客户端自己计算数据的缓存来源(不经服务器端缓存), 子类实现 values()
 */
public abstract class LocalClientCacheService<K, V> implements IClientCache<K, V> {

	protected abstract List<CacheEntry<K, V>> values() throws Exception;

	@Override
	public List<CacheEntry<K, V>> loadValues(String implClassName, String subCacheName, Map<?, ?> env)
			throws Exception {
		return values();
	}
}
