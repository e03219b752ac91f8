package server.jszy;

import com.dortavo.zntk.jbzl.shared.model.B_Tx;

import eb.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.ServerCache;

/**
 * Stand-in for the school server: the question-type cache (app: TxClientCache), dm -> B_Tx of table
 * tk_tx for the subject kmh of the app's environment (all subjects' types when it has none).
 */
public class TxCacheImpl implements ServerCache {

	@Override
	public List<CacheEntry<Object, Object>> values(String subCacheName, Map<String, Object> env) {
		List<CacheEntry<Object, Object>> list = new ArrayList<CacheEntry<Object, Object>>();
		Object kmh = env.get("kmh");
		for (Map<String, Object> r : kmh == null ? Data.where("tk_tx") : Data.where("tk_tx", "kmh", kmh)) {
			B_Tx tx = new B_Tx();
			tx.setDm(Data.shortv(r, "dm"));
			tx.setMc(Data.str(r, "mc"));
			list.add(new CacheEntry<Object, Object>(tx.getDm(), tx));
		}
		return list;
	}
}
