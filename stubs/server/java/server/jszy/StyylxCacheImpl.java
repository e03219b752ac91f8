package server.jszy;

import com.dortavo.zntk.stgl.shared.model.Tk_Styylx;

import eb.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.ServerCache;

/**
 * Stand-in for the school server: the cache of the uses of workbook questions (app:
 * YylxClientCache), name -> Tk_Styylx of table tk_styylx.
 */
public class StyylxCacheImpl implements ServerCache {

	@Override
	public List<CacheEntry<Object, Object>> values(String subCacheName, Map<String, Object> env) {
		List<CacheEntry<Object, Object>> list = new ArrayList<CacheEntry<Object, Object>>();
		for (Map<String, Object> r : Data.where("tk_styylx")) {
			Tk_Styylx yylx = new Tk_Styylx();
			yylx.setStyylx(Data.str(r, "styylx"));
			list.add(new CacheEntry<Object, Object>(yylx.getStyylx(), yylx));
		}
		return list;
	}
}
