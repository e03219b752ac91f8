package server.login;

import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.ServerCache;

/**
 * Stand-in for the school server: the subject cache (app: KmClientCache), kmh -> Tkmbase from
 * table km.
 */
public class KmbaseCacheImpl implements ServerCache {

	@Override
	public List<CacheEntry<Object, Object>> values(String subCacheName, Map<String, Object> env) {
		List<CacheEntry<Object, Object>> list = new ArrayList<CacheEntry<Object, Object>>();
		for (Map<String, Object> r : Data.where("km")) {
			Tkmbase km = new Tkmbase();
			km.setKmh(Data.str(r, "kmh"));
			km.setMc(Data.str(r, "mc"));
			km.setJc(Data.str(r, "jc"));
			list.add(new CacheEntry<Object, Object>(km.getKmh(), km));
		}
		return list;
	}
}
