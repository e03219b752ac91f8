/*
 * Supplies cache entries from code instead of the device or server. The service from
 * getClientCacheService calls values(), which creates a fresh entries list, runs the subclass's
 * initConstantCache, and returns what that method added through addConstantEntity.
 */
package eb.cache.android;

import eb.cache.CacheEntry;
import eb.cache.IClientCache;
import eb.cache.LocalClientCacheService;
import eb.entity.ConstantEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量缓存: 值由子类在 initConstantCache 中用 addConstantEntity 给出, 键为常量的 getValueKey()
 */
public abstract class ConstantCache<K> extends AndroidCache<K, ConstantEntity> {

	/**
	 * Recreated on each values() call, so addConstantEntity works only while initConstantCache
	 * runs from there.
	 */
	private List<CacheEntry<K, ConstantEntity>> entries;

	public ConstantCache(String name) {
		super(name);
	}

	public abstract void initConstantCache();

	@SuppressWarnings("unchecked")
	public void addConstantEntity(ConstantEntity ce) {
		entries.add(new CacheEntry<K, ConstantEntity>((K) ce.getValueKey(), ce));
	}

	@Override
	protected boolean isKeepOnDevice() {
		// 常量在代码中, 无需保存到本机
		return false;
	}

	@Override
	protected IClientCache<K, ConstantEntity> getClientCacheService() {
		return new LocalClientCacheService<K, ConstantEntity>() {
			@Override
			protected List<CacheEntry<K, ConstantEntity>> values() {
				entries = new ArrayList<CacheEntry<K, ConstantEntity>>();
				initConstantCache();
				return entries;
			}
		};
	}
}
