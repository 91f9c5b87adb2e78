package com.zentaria.dbutil.cache;

import java.util.function.Function;

/**
 * Represents a general purpose cache for storing key value pairs.
 * 
 * A cache is completely thread safe. And it is ensured that the supplied
 * mapping/compute functions are executed atomically exactly once if the key
 * is not yet mapped.
 * 
 * A cache cooperates with a corresponding {@link CacheManager}.
 * The manager is created using {@link CacheManagers#create()}.
 */
public interface Cache<K, V> {
	
	/**
	 * Gets the value from the cache which is associated with this key.
	 * 
	 * @param key The key for which the value should be retrieved.
	 * @return The value which is associated with this key or null
	 * if the key is not mapped to a value.
	 */
    V get(K key);
    
    /**
     * Gets or computes the mapped value for this key.
     * 
     * The mapping function is only called if the cache
     * does not yet contain a mapped value for this key.
     * 
     * @param key The key for which a value should be retrieved or computed.
     * @param mappingFunction The function which determines a value that should
     * be cached for the given key.
     * @return The retrieved or computed value for this key.
     */
    V getOrCompute(K key, Function<K, V> mappingFunction);

    /**
     * Updates the cached mapping for the given key. 
     * 
     * @param key The key for which the value should be updated.
     * @param value The value that should be set for the key.
     */
    void put(K key, V value);

    /**
     * Removes the cached mapping for the given key.
     * 
     * @param key The key for which the mapping should be removed.
     */
    void remove(K key);

    /**
     * Clear the current cache.
     */
    void clear();

    /**
     * Destroys the cache and unregisters it from the {@link CacheManager} that
     * created it.
     */
    void destroy();
}
