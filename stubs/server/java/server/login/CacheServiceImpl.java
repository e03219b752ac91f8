package server.login;

import eb.cache.CacheEntry;
import eb.cache.CacheService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.SchoolServer;
import server.ServerCache;

/**
 * Stand-in for the school server: the server-side caches that the app's AndroidCache loads. Each
 * cache is the server.ServerCache registered (services.properties) under the impl-class name that
 * the app's cache gives.
 */
public class CacheServiceImpl implements CacheService {

	@Override
	public List<CacheEntry<Object, Object>> getCacheValues(String implClassName, String subCacheName,
			Map<String, Object> env) throws Exception {
		Object cache = SchoolServer.getService(implClassName);
		if (!(cache instanceof ServerCache)) {
			throw new Exception("服务器没有此缓存:" + implClassName);
		}
		return ((ServerCache) cache).values(subCacheName, env == null ? new HashMap<String, Object>() : env);
	}
}
