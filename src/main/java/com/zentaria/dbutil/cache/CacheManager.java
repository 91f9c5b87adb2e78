package com.zentaria.dbutil.cache;

/**
 * Manages the creation and destruction of multiple {@link Cache} objects.
 */
public interface CacheManager {
	
	/**
	 * Gets the cache with the given name.
	 * 
	 * @param cacheName The name of the cache.
	 * @return The cache instance with this name. Maybe null if the cache was
	 * not yet created though this {@link CacheManager}.
	 * @param <K> The type of the keys that are stored in the cache.
	 * @param <V> The type of the values that are store in the cache.
	 */
	<K, V> Cache<K, V> getCache(String cacheName);
	
	/**
	 * Creates and registers a new cache with the given name.
	 * 
	 * The method fails if the given cache name is already in use.
	 * 
	 * @param cacheName The unique name that should be given to the new cache.
	 * @return The created cache instance.
	 * @param <K> The type of the keys that are stored in the cache.
	 * @param <V> The type of the values that are store in the cache.
	 */
	<K, V> Cache<K, V> createCache(String cacheName);
	
	/**
	 * Creates a new Least Recently Used (LRU) cache with the given name and
	 * specified maximum size.
	 * 
	 * When additional items are put in a cache which is going to exceed it
	 * maximum size then entries that are least recently used are automatically 
	 * removed.
	 * 
	 * @param cacheName The unique name that should be given to the new cache.
	 * @param maxSize The maximum number of elements a cache may hold. Must be
	 * bigger than zero.
	 * @return The created cache instance.
	 * @param <K> The type of the keys that are stored in the cache.
	 * @param <V> The type of the values that are store in the cache.
	 */
	<K, V> Cache<K, V> createLruCache(String cacheName, int maxSize);

	/**
	 * Gets an iterable containing the names of all cached registered with this
	 * cache manager instance.
	 * 
	 * Names must be unique.
	 * 
	 * @return An iterable containing all names of all caches associated with
	 * this manager. The iterable is lazy evaluated.
	 */
	Iterable<String> getCacheNames();
	
	/**
	 * Delete and unregister all caches associated with this manager instance.
	 */
	void destroyAll();
}
