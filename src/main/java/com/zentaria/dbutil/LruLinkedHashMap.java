/*
 * Map holding at most maxSize entries; access order makes reads count as use, so each insert
 * beyond the limit evicts the least recently used entry.
 */
package com.zentaria.dbutil;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 4281691788258414741L;

	private final int maxSize;

	public LruLinkedHashMap(int maxSize) {
		super(maxSize * 4 / 3 + ((maxSize * 4) % 3 == 0 ? 0 : 1), 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		if (size() > maxSize)
			return true;
		return false;
	}

}
