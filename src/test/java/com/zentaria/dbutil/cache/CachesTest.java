/*
 * Checks that a CacheManager from CacheManagers.create holds named caches that compute missing
 * values once, evict least recently used entries at a fixed capacity, and can be destroyed one by
 * one or all at once. Each create call returns a separate manager that does not see another
 * manager's caches.
 */
package com.zentaria.dbutil.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CachesTest {

	/**
	 * The names are copied into a set so they can be compared without depending on order.
	 */
	private static Set<String> names(CacheManager manager) {
		Set<String> names = new HashSet<>();
		manager.getCacheNames().forEach(names::add);
		return names;
	}

	@Test
	void namedCachesComputeEvictAndAreDestroyed() {
		CacheManager manager = CacheManagers.create();
		Cache<String, Integer> plain = manager.createCache("plain");
		AtomicInteger calls = new AtomicInteger();
		assertEquals(3, plain.getOrCompute("abc", key -> calls.incrementAndGet() + 2));
		// The second call finds the value 3 already stored and does not run the function, so calls
		// stays at 1.
		assertEquals(3, plain.getOrCompute("abc", key -> calls.incrementAndGet() + 2));
		assertEquals(1, calls.get());
		plain.put("x", 7);
		assertEquals(7, plain.get("x"));
		plain.remove("x");
		assertNull(plain.get("x"));

		Cache<Integer, String> lru = manager.createLruCache("lru", 2);
		lru.put(1, "one");
		lru.put(2, "two");
		lru.get(1);
		// Capacity is 2. Reading 1 leaves 2 as the least recent entry, so adding 3 evicts it.
		lru.put(3, "three");
		assertNull(lru.get(2));
		assertEquals("one", lru.get(1));
		assertEquals("three", lru.get(3));

		assertSame(plain, manager.getCache("plain"));
		assertNull(manager.getCache("missing"));
		assertNull(CacheManagers.create().getCache("plain"));
		// A name that is already taken is rejected, even when a different kind of cache is
		// requested.
		assertThrows(IllegalStateException.class, () -> manager.createLruCache("plain", 5));
		assertEquals(Set.of("plain", "lru"), names(manager));

		// A destroyed cache leaves the manager's names and no longer returns "abc". destroyAll
		// does the same for the rest.
		plain.destroy();
		assertNull(manager.getCache("plain"));
		assertNull(plain.get("abc"));
		assertEquals(Set.of("lru"), names(manager));
		manager.destroyAll();
		assertEquals(Set.of(), names(manager));
		assertNull(lru.get(1));
	}
}
