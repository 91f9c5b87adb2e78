package com.zentaria.dbutil.cache.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * General purpose cache for storing key value pairs.
 * 
 * @param <K> The type of the keys that are stored in the cache.
 * @param <V> The type of the values that are store in the cache.
 */
class ConcurrentCache<K, V> extends AbstractCache<K, V> {
	
	/** The map which is used to store information inside the cache. */
	private final ConcurrentMap<K, V> map = new ConcurrentHashMap<>();
	
	/**
	 * Constructs a cache with the given cache name.
	 * 
	 * @param cacheName The name associated with the cache.
	 * @param manager The manager that is responsible for the cache lifecycle.
	 */
	ConcurrentCache(String cacheName, CacheManagerImpl manager) {
		super(cacheName, manager);
	}

	@Override
	protected Map<K, V> backingMap() {
		// ConcurrentHashMap runs computeIfAbsent atomically per key; the mapping function must not
		// modify other mappings of this cache, which that map forbids.
		return this.map;
	}
}
