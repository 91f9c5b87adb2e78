package com.zentaria.dbutil.cache.impl;

import com.zentaria.dbutil.cache.Cache;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Abstract, general purpose cache for storing key value pairs.
 * 
 * @param <K> The type of the keys that are stored in the cache.
 * @param <V> The type of the values that are store in the cache.
 */
abstract class AbstractCache<K, V> implements Cache<K, V> {
	
	/** The name associated with this cache instance. */
	private final String cacheName;
	
	/** The manager that created this cache instance. */
	private final CacheManagerImpl manager;
	
	/**
	 * Constructs a new instance.
	 * 
	 * @param cacheName The name associated with the cache.
	 * @param manager The manager that has created the cache.
	 */
	protected AbstractCache(String cacheName, CacheManagerImpl manager) {
		// The name must be non-null because destroy unregisters this cache from its manager by
		// this name.
		Objects.requireNonNull(cacheName, "cacheName");
		this.cacheName = cacheName;
		this.manager = manager;
	}

	@Override
	public final V get(K key) {
		Objects.requireNonNull(key);
		return backingMap().get(key);
	}
	
	@Override
	public final V getOrCompute(K key, Function<K, V> mappingFunction) {
		Objects.requireNonNull(key);
		// The mapping function runs only when the key is absent; by the Map contract, a null
		// result stores nothing and is returned as null.
		return backingMap().computeIfAbsent(key, mappingFunction);
	}

	@Override
	public final void put(K key, V value) {
		Objects.requireNonNull(key);
		// Null values are rejected, so a null from get always means the key is not mapped.
		Objects.requireNonNull(value);
		backingMap().put(key, value);
	}

	@Override
	public final void remove(K key) {
		Objects.requireNonNull(key);
		backingMap().remove(key);
	}
	
	@Override
	public final void clear() {
		backingMap().clear();
	}
	
	@Override
	public final void destroy() {
		// Unregistering first means the manager stops handing out this cache before its contents
		// are cleared.
		this.manager.unregister(this.cacheName, this);
		clear();
	}

	/**
	 * Gets the map that is used internally by this cache to store data.
	 * 
	 * @return The map which is used for storing data. Never null.
	 */
	protected abstract Map<K, V> backingMap();
}
