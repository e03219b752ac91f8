/*
 * Client cache of Tk_Styylx values keyed by String; it only names a server cache and an
 * implementation class for the base class.
 */
package com.dortavo.znpc.android.cache;

import com.dortavo.zntk.stgl.shared.model.Tk_Styylx;

import eb.cache.android.AndroidCache;

public class YylxClientCache extends AndroidCache<String, Tk_Styylx> {
	private static final long serialVersionUID = 1L;
	public static final YylxClientCache cache = (YylxClientCache) getCache(YylxClientCache.class);

	public YylxClientCache() {
		super("StyylxServerCache");
	}

	@Override
	protected String getImplClassName() {
		return "com.dortavo.znzy.zygl.server.cache.StyylxCacheImpl";
	}

}
