/*
 * Caches Txdcode entries keyed by Short and finds the one whose time window contains the current
 * moment.
 */
package com.dortavo.znfx.xscx.client.cache;

import com.dortavo.znfx.xscx.shared.model.Txdcode;

import eb.cache.android.AndroidCache;

import java.sql.Timestamp;
import java.util.List;

public class XdcodeCache extends AndroidCache<Short, Txdcode> {
	private static final long serialVersionUID = 5337032419726541432L;
	public static final XdcodeCache cache = new XdcodeCache();

	public XdcodeCache() {
		super("XdcodeCache");
	}

	@Override
	protected String getImplClassName() {
		return "com.dortavo.znfx.xscx.server.cache.XdcodeCacheImpl";
	}

	/**
	 * Returns the first entry, in sequenceValues order, with non-null bounds where getKssj is
	 * strictly before now and getJssj strictly after it; entries that start or end exactly now
	 * don't match, and null means none matched.
	 */
	public Txdcode getCurrentXd() {
		List<Txdcode> vData = this.sequenceValues();
		if (vData == null || vData.isEmpty()) {
			return null;
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for(Txdcode xd : vData){
			if(xd.getKssj() == null || xd.getJssj() == null){
				continue;
			}
			if(xd.getKssj().before(now) && xd.getJssj().after(now)){
				return xd;
			}
		}
		return null;

	}
}
