/*
 * Serializable key-value pair that cache sources return and AndroidCache writes to its local
 * files.
 */
package eb.cache;

import java.io.Serializable;

/**
 * 缓存的一项(键, 值)
 */
public class CacheEntry<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private K key;
	private V value;

	public CacheEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
