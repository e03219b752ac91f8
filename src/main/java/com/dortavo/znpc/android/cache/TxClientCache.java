/*
 * Declares a Short-keyed cache of B_Tx loaded through the named implementation class. The
 * environment it sends carries the signed-in user's kmh and xd.
 */
package com.dortavo.znpc.android.cache;

import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;

import eb.cache.android.AndroidCache;

import java.util.Map;

public class TxClientCache extends AndroidCache<Short, B_Tx>{

	private static final long serialVersionUID = 1L;

	public static TxClientCache cache = (TxClientCache) getCache(TxClientCache.class);
	
	public TxClientCache() {
		super("TxServerCache");
	}

	@Override
	protected String getImplClassName() {
		return "com.dortavo.zntk.jbzl.server.cache.TxCacheImpl";
	}

	/**
	 * Each of kmh and xd is added only when non-null, and nothing is added without a user profile;
	 * the map from super.getEnv must accept puts.
	 */
	@Override
	protected Map<?, ?> getEnv() {
		Map<?, ?> map = super.getEnv();
		TUserProfile up = LoginUser.getUserProfile();
		if(up!=null){
			String kmh = up.getKmh();
			Short xd = up.getXd();
			if(kmh != null){
				((Map<String,Object>)map).put("kmh", kmh);
			}
			if(xd != null){
				((Map<String,Object>)map).put("xd", xd);
			}
		}
		return map;
	}
}
