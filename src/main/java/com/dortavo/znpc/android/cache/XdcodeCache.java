/*
 * Caches Txdcode records per kmh, using kmh both in the environment sent to the implementation
 * class and as the sub-cache name. getCurrentXd picks the record whose time window contains the
 * current moment.
 */
package com.dortavo.znpc.android.cache;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.main.LoginUser;

import eb.cache.android.AndroidCache;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class XdcodeCache extends AndroidCache<Short, Txdcode> {

	private static final long serialVersionUID = 1L;

	public static XdcodeCache cache = (XdcodeCache) getCache(XdcodeCache.class);

	@Override
	protected Map<?, ?> getEnv() {
		Map<?, ?> map = super.getEnv();
		String kmh = LoginUser.getKmh();
		if(kmh != null){
			((Map<String,Object>)map).put("kmh", kmh);
		}
		return map;
	}

	public XdcodeCache() {
		super("XdcodeCache");
	}

	@Override
	protected String getImplClassName() {
		return "com.dortavo.znfx.xscx.server.cache.XdcodeCacheImpl";
	}

	/**
	 * Because the sub-cache name is the current kmh, each kmh value has its own set of records.
	 */
	@Override
	protected String getSubCacheName() {
		return LoginUser.getKmh();
	}

	/**
	 * Both bounds are exclusive: kssj must be before now and jssj after it. The first such record
	 * in sequence order wins; otherwise the result is null.
	 */
	public Txdcode getCurrentXd() {
		List<Txdcode> vData = this.sequenceValues();
		if(vData!=null && !vData.isEmpty()){
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for(Txdcode xd : vData){
				if(xd.getKssj()!=null && xd.getJssj()!=null
						&& xd.getKssj().before(now) && xd.getJssj().after(now)){
					return xd;
				}
			}
		}
		return null;
	}
	
	

}
