package server;

import eb.cache.CacheEntry;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the school server: one server-side cache that the app's eb.cache.CacheService
 * reaches by the cache's impl-class name (e.g. com.dortavo.zntk.jbzl.server.cache.KmbaseCacheImpl).
 * Register an implementation in services.properties under that name:
 * {@code <impl-class name>=<class implementing ServerCache>}.
 */
public interface ServerCache {

	/**
	 * The cache's entries in order, computed from server.Data.
	 *
	 * @param subCacheName the sub-cache the app asks for, null if none
	 * @param env the app's environment values (e.g. kmh), may be empty
	 */
	List<CacheEntry<Object, Object>> values(String subCacheName, Map<String, Object> env) throws Exception;
}
