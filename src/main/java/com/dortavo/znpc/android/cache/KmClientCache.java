/*
 * Declares a String-keyed cache of Tkmbase records whose loading is delegated to the
 * implementation class named in getImplClassName.
 */
package com.dortavo.znpc.android.cache;

import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.cache.android.AndroidCache;

public class KmClientCache extends  AndroidCache<String, Tkmbase>{

	private static final long serialVersionUID = 1L;

	/**
	 * The shared instance comes from getCache with this class and is cast back to it.
	 */
	public static final KmClientCache cache = (KmClientCache) getCache(KmClientCache.class);
	
	public KmClientCache() {
		super("KmServerCache");
	}

	@Override
	protected String getImplClassName() {
		return "com.dortavo.zntk.jbzl.server.cache.KmbaseCacheImpl";
	}

}
