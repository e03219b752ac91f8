/*
 * Loads the exam records of the logged-in learner into a client-side cache, keyed by the integer
 * from getTesth(). For a parent login it uses the first student in the parent's list, and for a
 * student login it uses the student's own id. The local cache service gets the list from
 * XscxService whenever it asks for values.
 */
package com.dortavo.znpc.android.xsjz.cache;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.cache.android.AndroidCache;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

public class XsTestCache extends AndroidCache<Integer,Vxsks>{

	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance looked up by class through getCache; the cast throws ClassCastException if
	 * that lookup returns any other type.
	 */
	public static XsTestCache cache = (XsTestCache) getCache(XsTestCache.class); 
	
	public XsTestCache(){
		super("XsTestCache");
	}

	@Override
	protected IClientCache<Integer, Vxsks> getClientCacheService() {
		return new LocalClientCacheService<Integer, Vxsks>() {
			@Override
			protected List<CacheEntry<Integer,Vxsks>> values() throws Exception {
				// ksh stays null for any other role, and for a parent with no students. In that
				// case no service call is made and values() returns null.
				String ksh = null;
				if(LoginUser.isParent()){
					List<Student> vStu  = LoginUser.getParent().getStudents();
					if(vStu!=null && !vStu.isEmpty()){
						ksh = vStu.get(0).getId();
					}
				}else if(LoginUser.isStudent()){
					ksh = LoginUser.getStudent().getId();
				}
				if(ksh!=null){
					XscxService service=ClientFactory.createService(XscxService.class);
					List<Vxsks> vKs = service.getXsKs(ksh); 
					if(vKs!=null && !vKs.isEmpty()){
						List<CacheEntry<Integer,Vxsks>> list = new ArrayList<CacheEntry<Integer,Vxsks>>();
						// Each record becomes one entry keyed by its test number; records with
						// equal keys are all added to the list.
						for(Vxsks ks : vKs){
							list.add(new CacheEntry<Integer,Vxsks>(ks.getTesth(),ks));
						}
						return list;
					}
				}
				return null;
			}
		};
	}

	@Override
	protected boolean isProfile() {
		return true;
	}

}
