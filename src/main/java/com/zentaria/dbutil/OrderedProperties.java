/*
 * Properties whose keys() and entrySet() hand out entries sorted by key, so callers iterating them
 * see a stable order.
 */
package com.zentaria.dbutil;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

public class OrderedProperties extends Properties {

	@Override
	public Enumeration<Object> keys() {
		return Collections.enumeration(Collections.list(super.keys()).stream().sorted().collect(Collectors.toList()));
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		// The raw Function lets Object keys be compared as Comparable, so all keys must be
		// mutually comparable, as Strings are.
		Function orderByKey = (Function<Map.Entry, Comparable>) entry -> (Comparable) entry.getKey();
		return new SortedSetView<Map.Entry<Object, Object>>(super.entrySet(), Comparator.comparing(orderByKey));
	}

	private static class SortedSetView<T> extends AbstractSet<T> {

		private final Set<T> items;
		private final Comparator<T> comparator;

		public SortedSetView(Set<T> items, Comparator<T> comparator) {
			this.items = items;
			this.comparator = comparator;
		}

		@Override
		public Iterator<T> iterator() {
			// Every call copies the backing set into a new TreeSet, so an iterator works on a
			// snapshot and does not see later additions.
			return new SortedIterator<T>(items, comparator);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		public boolean add(T item) {
			return items.add(item);
		}

	}

	private static class SortedIterator<T> implements Iterator<T> {

		private final Set<T> set;
		private final Iterator<T> iterator;
		private T current = null;

		public SortedIterator(Set<T> items, Comparator<T> comparator) {
			set = items;
			// The TreeSet would merge entries with equal keys, but map keys are distinct, so no
			// entry is dropped.
			SortedSet<T> sortedItems = new TreeSet<>(comparator);
			sortedItems.addAll(items);
			this.iterator = sortedItems.iterator();
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public T next() {
			return current = iterator.next();
		}

		@Override
		public void remove() {
			// Removal goes to the backing set rather than the snapshot, and clearing current makes
			// a second remove without next throw.
			if (current == null) {
				throw new IllegalStateException("Internal error. No current item to remove.");
			}
			set.remove(current);
			current = null;
		}

	}

}
