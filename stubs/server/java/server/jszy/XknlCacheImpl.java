package server.jszy;

import com.dortavo.zntk.jbzl.shared.model.B_Xknl;

import eb.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.ServerCache;

/**
 * Stand-in for the school server: the subject-ability cache (app: XknlClientCache), dm -> B_Xknl of
 * table tk_xknl for the subject kmh of the app's environment (all when it has none).
 */
public class XknlCacheImpl implements ServerCache {

	@Override
	public List<CacheEntry<Object, Object>> values(String subCacheName, Map<String, Object> env) {
		List<CacheEntry<Object, Object>> list = new ArrayList<CacheEntry<Object, Object>>();
		Object kmh = env.get("kmh");
		for (Map<String, Object> r : kmh == null ? Data.where("tk_xknl") : Data.where("tk_xknl", "kmh", kmh)) {
			B_Xknl xknl = new B_Xknl();
			xknl.setDm(Data.str(r, "dm"));
			xknl.setMc(Data.str(r, "mc"));
			list.add(new CacheEntry<Object, Object>(xknl.getDm(), xknl));
		}
		return list;
	}
}
