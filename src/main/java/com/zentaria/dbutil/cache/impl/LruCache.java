package com.zentaria.dbutil.cache.impl;

import com.zentaria.dbutil.LruLinkedHashMap;

import java.util.Collections;
import java.util.Map;

/**
 * General purpose cache for storing key value pairs.
 * 
 * @param <K> The type of the keys that are stored in the cache.
 * @param <V> The type of the values that are store in the cache.
 */
class LruCache<K, V> extends AbstractCache<K, V> {
	
	/** The map which is used to store information inside the cache. */
	private final Map<K, V> map;
	
	/**
	 * Constructs a cache with the given cache name and maximum size.
	 * 
	 * @param cacheName The name associated with the cache.
	 * @param manager The manager that is responsible for the cache lifecycle.
	 * @param maxSize The maximum number of elements that should be cached. Must
	 * be bigger than zero.
	 */
	LruCache(String cacheName, CacheManagerImpl manager, int maxSize) {
		super(cacheName, manager);
		// Every call, including computeIfAbsent with its mapping function, runs under the
		// wrapper's single lock, so a slow mapping function blocks all other access to this cache.
		this.map = Collections.synchronizedMap(new LruLinkedHashMap<>(maxSize));
	}

	@Override
	protected Map<K, V> backingMap() {
		return this.map;
	}
}
