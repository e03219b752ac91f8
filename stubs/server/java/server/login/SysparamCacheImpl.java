package server.login;

import eb.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.ServerCache;

/**
 * Stand-in for the school server: the system parameter cache (app: eb.cache.android.SysparamCache),
 * one entry "xtdm.mkdm.key" -> value per row of table sysparam.
 */
public class SysparamCacheImpl implements ServerCache {

	@Override
	public List<CacheEntry<Object, Object>> values(String subCacheName, Map<String, Object> env) {
		List<CacheEntry<Object, Object>> list = new ArrayList<CacheEntry<Object, Object>>();
		for (Map<String, Object> r : Data.where("sysparam")) {
			list.add(new CacheEntry<Object, Object>(Data.str(r, "xtdm") + "." + Data.str(r, "mkdm") + "."
					+ Data.str(r, "key"), Data.str(r, "value")));
		}
		return list;
	}
}
