/*
 * Loads the list of registration regions from a remote service, keyed by region name. The address
 * comes from the QyCodeURL parameter, with a built-in URL when that is empty. getDefaultQys
 * returns the cached regions, or a built-in list of nine when the cache is empty.
 */
package com.dortavo.znpc.android.cache;

import android.util.Log;

import com.dortavo.znpc.main.client.service.RegisterQyService;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.cache.android.AndroidCache;
import eb.client.AppUrlRpcFactory;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class RegisterQyCache extends AndroidCache<String, TRegister_qy> {

	private static final long serialVersionUID = 1L;
	public final static RegisterQyCache cache = new RegisterQyCache();

	public RegisterQyCache() {
		super("RegisterQyCache");
	}

	@Override
	protected IClientCache getClientCacheService() {
		return new LocalClientCacheService<String, TRegister_qy>() {
			@Override
			protected List<CacheEntry<String, TRegister_qy>> values()
					throws Exception {
				String url = ParamProviderFactory.getParamProvider().getValue(
						"QyCodeURL");
				// Utils.isEmpty covers the missing-parameter case, so the built-in URL is used
				// whenever QyCodeURL is unset.
				if (Utils.isEmpty(url)) {
					url = "http://cloud.example/im";
				}
				AppUrlRpcFactory factory = new AppUrlRpcFactory(url);
				try {
					RegisterQyService service = factory.createService(RegisterQyService.class);
					List<CacheEntry<String, TRegister_qy>> list = new ArrayList<CacheEntry<String, TRegister_qy>>();
					// When the service returns null or an empty list, values() returns an empty
					// list rather than null.
					List<TRegister_qy> vQy = service.getRegQys(0);
					if (vQy != null && !vQy.isEmpty()) {
						Log.i("TAG", "qy.size=" + vQy.size());
						for (TRegister_qy qy : vQy) {
							list.add(new CacheEntry<String, TRegister_qy>(qy
									.getQymc(), qy));
						}
					}
					return list;
				} catch (Exception e) {
					Log.i("TAG", "", e);
				}
				return null;
			}
		};
	}

	public List<TRegister_qy> getDefaultQys() {
		List<TRegister_qy> list = cache.sequenceValues();
		// The fallback list is rebuilt on each call while the cache is empty and is not stored in
		// the cache. Several regions share one URL and app id, and pxh gives their order as
		// strings.
		if (Utils.isEmpty(list)) {
			list = new ArrayList<TRegister_qy>();
			TRegister_qy qy = new TRegister_qy();
			qy.setQymc("厦门");
			qy.setQyurl("http://203.0.113.10:81/im");
			qy.setPxh("0");
			qy.setImAppID("YOUR_IM_APP_ID_1");
			list.add(qy);
			TRegister_qy qy1 = new TRegister_qy();
			qy1.setQymc("福建");
			qy1.setQyurl("http://cloud.example/region-a");
			qy1.setPxh("1");
			qy1.setImAppID("YOUR_IM_APP_ID_2");
			list.add(qy1);
			TRegister_qy qy2 = new TRegister_qy();
			qy2.setQymc("广东");
			qy2.setPxh("2");
			qy2.setQyurl("http://cloud.example/region-b");
			qy2.setImAppID("YOUR_IM_APP_ID_3");
			list.add(qy2);
			TRegister_qy qy7 = new TRegister_qy();
			qy7.setQymc("广西");
			qy7.setQyurl("http://cloud.example/region-b");
			qy7.setPxh("4");
			qy7.setImAppID("YOUR_IM_APP_ID_3");
			list.add(qy7);
			TRegister_qy qy5 = new TRegister_qy();
			qy5.setQymc("贵州");
			qy5.setQyurl("http://cloud.example/region-b");
			qy5.setPxh("5");
			qy5.setImAppID("YOUR_IM_APP_ID_3");
			list.add(qy5);
			TRegister_qy qy6 = new TRegister_qy();
			qy6.setQymc("陕西");
			qy6.setQyurl("http://cloud.example/region-b");
			qy6.setPxh("6");
			qy6.setImAppID("YOUR_IM_APP_ID_3");
			list.add(qy6);
			TRegister_qy qy3 = new TRegister_qy();
			qy3.setQymc("山东");
			qy3.setPxh("7");
			qy3.setQyurl("http://cloud.example/region-b");
			qy3.setImAppID("YOUR_IM_APP_ID_3");
			list.add(qy3);
			TRegister_qy qy8 = new TRegister_qy();
			qy8.setQymc("浙江");
			qy8.setQyurl("http://cloud.example/im");
			qy8.setPxh("8");
			qy8.setImAppID("YOUR_IM_APP_ID_4");
			list.add(qy8);
			TRegister_qy qy4 = new TRegister_qy();
			qy4.setQymc("示例");
			qy4.setQyurl("http://partner.example:81/im");
			qy4.setPxh("9");
			qy4.setImAppID("YOUR_IM_APP_ID_5");
			list.add(qy4);
		}
		return list;
	}
}
