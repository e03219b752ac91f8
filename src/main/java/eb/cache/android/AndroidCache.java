/*
 * Keeps one instance per cache class, created on demand by getCache, and fills it lazily: get and
 * sequenceValues call initCache, which reads entries from a local file or, if there are none, from
 * getClientCacheService and then writes the file. Entries are kept in source order in serverCache
 * together with the store key they were loaded under, so a changed key, such as another user under
 * isProfile, forces a reload. refresh skips the file and overwrites it, and clear drops both
 * memory and file for the current key.
 */
package eb.cache.android;

import android.util.Log;

import eb.android.EBApplication;
import eb.cache.CacheEntry;
import eb.cache.CacheService;
import eb.cache.IClientCache;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.io.FileUtils;
import eb.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Android 客户端缓存. 第一次使用时从服务器端缓存(CacheService, 按 getImplClassName 区分)
 * 或 getClientCacheService 给出的来源取数, 保存在本机文件中, 以后从本机读取; refresh() 重新从来源取数.
 * 本机保存的键由缓存类名, 缓存名, 服务器实现类名, 子缓存名(及按用户区分时的用户名)组成,
 * 同名的不同缓存类互不影响.
 */
public class AndroidCache<K, V> {

	private static final String TAG = "AndroidCache";
	/**
	 * Shared registry, accessed through the static synchronized getCache.
	 */
	private static final Map<Class<?>, AndroidCache<?, ?>> caches = new HashMap<Class<?>, AndroidCache<?, ?>>();

	private final String name;
	/** 已取得的数据(按顺序), 未取得时为 null */
	protected Map<K, V> serverCache;
	/**
	 * Store key of the loaded data, compared on each load to detect a key change.
	 */
	private String loadedKey;

	public AndroidCache(String name) {
		this.name = name;
	}

	/**
	 * 取(没有则建立)指定类的缓存实例
	 */
	public static synchronized AndroidCache<?, ?> getCache(Class<?> cacheClass) {
		AndroidCache<?, ?> cache = caches.get(cacheClass);
		if (cache == null) {
			try {
				// Needs a no-argument constructor on the subclass; any failure becomes an
				// IllegalArgumentException.
				cache = (AndroidCache<?, ?>) cacheClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("无法建立缓存:" + cacheClass.getName(), e);
			}
			caches.put(cacheClass, cache);
		}
		return cache;
	}

	public String getName() {
		return name;
	}

	/**
	 * 服务器端缓存的实现类名
	 */
	protected String getImplClassName() {
		return null;
	}

	/**
	 * 取数的环境参数(可修改的 Map)
	 */
	protected Map<?, ?> getEnv() {
		return new HashMap<String, Object>();
	}

	/**
	 * 子缓存名, 不同的子缓存分别保存
	 */
	protected String getSubCacheName() {
		return null;
	}

	/**
	 * 是否按登录用户分别保存
	 */
	protected boolean isProfile() {
		return false;
	}

	/**
	 * 是否保存到本机
	 */
	protected boolean isKeepOnDevice() {
		return true;
	}

	/**
	 * 数据来源, 默认为服务器端缓存
	 */
	protected IClientCache<K, V> getClientCacheService() {
		return new IClientCache<K, V>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public List<CacheEntry<K, V>> loadValues(String implClassName, String subCacheName, Map<?, ?> env)
					throws Exception {
				CacheService service = ClientFactory.createService(CacheService.class);
				// Unchecked casts pass the Object-typed entries and the env map through as K, V
				// and a String-keyed map.
				return (List) service.getCacheValues(implClassName, subCacheName, (Map<String, Object>) env);
			}
		};
	}

	/**
	 * 取得数据: 先读本机保存的, 没有再从来源取并保存
	 */
	public synchronized void initCache() {
		load(false);
	}

	/**
	 * 取得数据; fresh 时不读本机保存的, 直接从来源取, 取不到则保留原有数据
	 */
	private void load(boolean fresh) {
		String key = getStoreKey();
		// Already loaded for the same key, so nothing to do unless forced.
		if (!fresh && serverCache != null && key.equals(loadedKey)) {
			return;
		}
		if (!fresh) {
			// A normal load starts empty, so a failed load leaves get returning null and values
			// empty; a fresh load keeps the old data until new data arrives.
			serverCache = null;
		}
		List<CacheEntry<K, V>> entries = !fresh && isKeepOnDevice() ? readLocal(key) : null;
		if (entries == null) {
			try {
				entries = getClientCacheService().loadValues(getImplClassName(), getSubCacheName(), getEnv());
			} catch (Exception e) {
				Log.d(TAG, "取缓存数据失败:" + key, e);
			}
			if (entries != null && isKeepOnDevice()) {
				writeLocal(key, entries);
			}
		}
		if (entries != null) {
			// LinkedHashMap keeps the source order; a repeated key takes the later value but stays
			// at its first position.
			Map<K, V> m = new LinkedHashMap<K, V>();
			for (CacheEntry<K, V> ce : entries) {
				m.put(ce.getKey(), ce.getValue());
			}
			serverCache = m;
			loadedKey = key;
		}
	}

	public V get(K key) {
		initCache();
		// initCache has just run, so null here means that load found no data.
		Map<K, V> m = serverCache;
		return m == null ? null : m.get(key);
	}

	/**
	 * 全部值
	 */
	public List<V> values() {
		return sequenceValues();
	}

	/**
	 * 全部值, 按来源给出的顺序
	 */
	public List<V> sequenceValues() {
		initCache();
		Map<K, V> m = serverCache;
		// Returns a new list on each call, so callers may change it.
		return m == null ? new ArrayList<V>() : new ArrayList<V>(m.values());
	}

	/**
	 * 重新从来源取数, 取得后替换本机数据
	 */
	public synchronized void refresh() {
		load(true);
	}

	/**
	 * 清除内存及本机保存的数据
	 */
	public synchronized void clear() {
		serverCache = null;
		loadedKey = null;
		// Only the file for the current store key is removed; files under other keys, such as
		// other users, stay.
		File f = getStoreFile(getStoreKey());
		if (f != null) {
			f.delete();
		}
	}

	private String getStoreKey() {
		StringBuilder sb = new StringBuilder();
		// Null parts append as the text null, giving for example a.B#name#null#null when no server
		// class or sub-cache is given.
		sb.append(getClass().getName()).append('#').append(name).append('#').append(getImplClassName());
		sb.append('#').append(getSubCacheName());
		if (isProfile()) {
			sb.append('#').append(ClientLoginUser.getUserid());
		}
		return sb.toString();
	}

	private File getStoreFile(String key) {
		String dir = null;
		// Prefers the logged-in user's directory, else the app's files directory; null if neither
		// is set or makeDir gives null.
		if (ClientLoginUser.curDir != null) {
			dir = ClientLoginUser.curDir + File.separator + "cache";
		} else if (EBApplication.app != null) {
			dir = EBApplication.app.getFilesDir().getPath() + File.separator + "ebcache";
		}
		if (dir == null || FileUtils.makeDir(dir) == null) {
			return null;
		}
		// Every character other than letters, digits, dot, underscore and hyphen becomes '_', so
		// the '#' separators turn into underscores.
		String fn = key.replaceAll("[^A-Za-z0-9._-]", "_");
		if (fn.length() > 100) {
			fn = fn.substring(0, 100);
		}
		// The hex hash of the full key tells apart keys that sanitize or truncate to the same
		// text.
		return new File(dir, fn + "_" + Integer.toHexString(key.hashCode()) + ".cache");
	}

	@SuppressWarnings("unchecked")
	private List<CacheEntry<K, V>> readLocal(String key) {
		File f = getStoreFile(key);
		if (f == null || !f.isFile()) {
			return null;
		}
		try {
			return (List<CacheEntry<K, V>>) IOUtils.byteToObject(IOUtils.loadFromFile(f.getPath()));
		} catch (Exception e) {
			Log.d(TAG, "读取本机缓存失败:" + f, e);
			// A file that cannot be read is deleted, so the next load goes back to the source.
			f.delete();
			return null;
		}
	}

	private void writeLocal(String key, List<CacheEntry<K, V>> entries) {
		File f = getStoreFile(key);
		if (f == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			// Copied into an ArrayList so the file holds that type whatever list the source
			// returned.
			byte[] datas = IOUtils.objToByte(new ArrayList<CacheEntry<K, V>>(entries));
			fos = new FileOutputStream(f);
			fos.write(datas);
			fos.flush();
		} catch (Exception e) {
			Log.d(TAG, "保存本机缓存失败:" + f, e);
			IOUtils.closeOutputStream(fos);
			// Closed and set to null here so finally does not close it again, then the partial
			// file is removed.
			fos = null;
			f.delete();
		} finally {
			IOUtils.closeOutputStream(fos);
		}
	}
}
