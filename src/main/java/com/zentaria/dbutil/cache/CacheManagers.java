package com.zentaria.dbutil.cache;

import com.zentaria.dbutil.cache.impl.CacheManagerImpl;

/**
 * Factory to create instances of {@link CacheManager}.
 */
public abstract class CacheManagers {
	
	/**
	 * Private constructor to suppress the creation of objects.
	 */
	private CacheManagers() {
	}
	
	/**
	 * Creates a new empty cache manager. The manager can cache multiple
	 * caches.
	 * 
	 * @return The created cache manager.
	 */
	public static CacheManager create() {
		// Every call returns a new, independent manager; caches registered with one manager are
		// not visible through another.
		return new CacheManagerImpl();
	}

}
