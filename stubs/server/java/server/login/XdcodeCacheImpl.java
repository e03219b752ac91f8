package server.login;

import com.dortavo.znfx.xscx.shared.model.Txdcode;

import eb.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.ServerCache;

/**
 * Stand-in for the school server: the stage cache (app: both XdcodeCache classes), xdh (Short) ->
 * Txdcode from table xd, with the term of each stage (kssj..jssj).
 */
public class XdcodeCacheImpl implements ServerCache {

	@Override
	public List<CacheEntry<Object, Object>> values(String subCacheName, Map<String, Object> env) {
		List<CacheEntry<Object, Object>> list = new ArrayList<CacheEntry<Object, Object>>();
		for (Map<String, Object> r : Data.where("xd")) {
			Txdcode xd = new Txdcode();
			xd.setXdh(Data.shortv(r, "xdh"));
			xd.setMc(Data.str(r, "mc"));
			xd.setJc(Data.str(r, "jc"));
			xd.setKssj(Data.time(r, "kssj"));
			xd.setJssj(Data.time(r, "jssj"));
			list.add(new CacheEntry<Object, Object>(Short.valueOf(xd.getXdh()), xd));
		}
		return list;
	}
}
