/*
 * Client cache of B_Xknl values keyed by Short; getEnv adds the logged-in user's kmh and xd, when
 * present, to the environment map that the base class supplies.
 */
package com.dortavo.znpc.android.cache;

import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.zntk.jbzl.shared.model.B_Xknl;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;

import eb.cache.android.AndroidCache;

import java.util.Map;

public class XknlClientCache extends AndroidCache<Short, B_Xknl> {
	private static final long serialVersionUID = 1L;
	public static XknlClientCache cache = (XknlClientCache) getCache(XknlClientCache.class);

	public XknlClientCache() {
		super("XknlServerCache");
	}

	@Override
	protected Map<?, ?> getEnv() {
		Map<?, ?> map = super.getEnv();
		TUserProfile up = LoginUser.getUserProfile();
		if (up != null) {
			String kmh = up.getKmh();
			Short xd = up.getXd();
			// Each key is added only when its value is non-null, and neither key is added when no
			// user profile is available.
			if (kmh != null) {
				((Map) map).put("kmh", kmh);
			}
			if (xd != null) {
				((Map) map).put("xd", xd);
			}
		}
		return map;
	}

	@Override
	protected String getImplClassName() {
		return "com.dortavo.zntk.jbzl.server.cache.XknlCacheImpl";
	}

}
