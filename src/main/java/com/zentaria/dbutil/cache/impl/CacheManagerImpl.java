package com.zentaria.dbutil.cache.impl;

import com.zentaria.dbutil.cache.Cache;
import com.zentaria.dbutil.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

/**
 * Simple implementation of a {@link CacheManager}.
 */
public class CacheManagerImpl implements CacheManager {
	
	/** Lock for synchronizing the built-up and destruction of the map object. */
	private final Object lock = new Object();

	/** The cache instances that are created by the manager. */
	private final ConcurrentMap<String, Cache<?, ?>> caches = new ConcurrentHashMap<>();
	
	@SuppressWarnings("unchecked")
	@Override
	public <K, V> Cache<K, V> getCache(String cacheName) {
		Objects.requireNonNull(cacheName, "cacheName");
		// The cast is unchecked: asking with other type arguments than the cache was created with
		// fails later, with a ClassCastException where a key or value is used.
		return (Cache<K, V>)this.caches.get(cacheName);
	}
	
	@Override
	public <K, V> Cache<K, V> createCache(String cacheName) {
		return register(cacheName, (id) -> new ConcurrentCache<K, V>(id, this));
	}
	
	@Override
	public <K, V> Cache<K, V> createLruCache(String cacheName, int maxSize) {
		return register(cacheName, (id) -> new LruCache<K, V>(id, this, maxSize));
	}

	@Override
	public Iterable<String> getCacheNames() {
		// This is the live key set view of the concurrent map, so later registrations and removals
		// show up while iterating.
		return this.caches.keySet();
	}
	
	@Override
	public void destroyAll() {
		synchronized (this.lock) {
			// The caches are copied before clearing because each destroy calls unregister, which
			// takes this lock again; the lock is reentrant, and the name is already gone.
			List<Cache<?, ?>> cachesToDestroy = new ArrayList<>(this.caches.values());
			this.caches.clear();
			cachesToDestroy.forEach(Cache::destroy);
		}
	}
	
	void unregister(String cacheName, Cache<?, ?> cache) {
		// Shares the lock with register and destroyAll, so a removal cannot interleave with a
		// duplicate-name check. Only this cache is removed, not a newer one of the same name.
		synchronized (this.lock) {
			this.caches.remove(cacheName, cache);
		}
	}

	/**
	 * Registers a new cache with the manager.
	 * 
	 * @param cacheName The name that should be associated with the cache.
	 * @param factory The factory for creating the cache.
	 * @return The created cache.
	 * @param <K> The type of the keys that are stored in the cache.
	 * @param <V> The type of the values that are store in the cache.
	 */
	@SuppressWarnings("unchecked")
	private <K, V> Cache<K, V> register(String cacheName, Function<String, Cache<K, V>> factory) {
		Objects.requireNonNull(cacheName, "cacheName");
		synchronized (this.lock) {
			// The duplicate check and the insert run under one lock, so two callers with the same
			// name cannot both succeed; computeIfAbsent only builds the cache, passing the name to
			// the factory.
			if (this.caches.containsKey(cacheName)) {
				throw new IllegalStateException(String.format(
					"Internal error. A cache with the given cache name '%s' already exists in this cache manager.", cacheName));
			}
			return (Cache<K, V>) this.caches.computeIfAbsent(cacheName, factory);
		}
	}
}
