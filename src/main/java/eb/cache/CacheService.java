package eb.cache;

import eb.service.Service;

import java.util.List;
import java.util.Map;

/**
 * 服务器端缓存的远程服务. 服务器端的缓存按实现类名区分
 * (如 com.dortavo.zntk.jbzl.server.cache.KmbaseCacheImpl, 系统参数为 SysparamCache.IMPL_CLASS_NAME).
 */
public interface CacheService extends Service {

	/**
	 * 取服务器端缓存的全部数据(按顺序)
	 * 
	 * @param implClassName 服务器端缓存的实现类名
	 * @param subCacheName 子缓存名, 没有为 null
	 * @param env 环境参数(如 kmh, xd)
	 */
	public List<CacheEntry<Object, Object>> getCacheValues(String implClassName, String subCacheName,
			Map<String, Object> env) throws Exception;
}
