package com.zentaria.dbutil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Every result is a new mutable HashSet, and the input sets are never modified.
 */
public final class SetOperations {

	private SetOperations() {
	}

	/**
	 * Like {@code Set<T> set = Set.of(items)}.
	 */
	@SafeVarargs
	public static <T> Set<T> of(T... items) {
		return toSet(Arrays.asList(items));
	}

	/**
	 * Like {@code Set<T> set = Set.copyOf(collection)}.
	 */
	public static <T> Set<T> toSet(Collection<T> collection) {
		return new HashSet<>(collection);
	}

	/**
	 * Given the two lists, finds the last common item by
	 * {@link Object#equals(Object)}.
	 * 
	 * Assumes the lists agree up to some point, where they branch apart.
	 * 
	 * @return null if there is no such item.
	 */
	public static <T> T lastCommonElement(List<T> a, List<T> b) {
		T last = null;
		// Only positions up to the shorter length are compared, and the walk stops at the first
		// position where the lists differ. For [x,y,z] and [x,q,z] this returns x. Elements of a
		// must not be null.
		for (int i = 0, minLen = Math.min(a.size(), b.size()); i < minLen; i++) {
			T element = a.get(i);
			if (element.equals(b.get(i))) {
				last = element;
			} else {
				break;
			}
		}
		return last;
	}

	/**
	 * Computes the union of all given sets.
	 */
	@SafeVarargs
	public static <T> Set<T> union(Set<T>... sets) {
		return union(Arrays.asList(sets));
	}

	public static <T> Set<T> union(Collection<Set<T>> sets) {
		Set<T> union = new HashSet<>();
		for (Set<T> set : sets) {
			union.addAll(set);
		}
		return union;
	}

	/**
	 * Computes {@code first}\{@code second}.
	 */
	public static <T> Set<T> difference(Set<T> first, Set<T> second) {
		Set<T> difference = new HashSet<>(first);
		difference.removeAll(second);
		return difference;
	}

	/**
	 * Computes (Union of {@code included})\(Union of {@code excluded})
	 */
	public static <T> Set<T> differenceOfUnions(Collection<Set<T>> included, Collection<Set<T>> excluded) {
		// Starts from a fresh union, so removeAll never touches the callers' sets.
		Set<T> difference = union(included);
		for (Set<T> set : excluded) {
			difference.removeAll(set);
		}
		return difference;
	}

	/**
	 * If {@code first} and {@code second} are equal, this equals to
	 * {@code SetOperations.toSet()}.
	 */
	public static <T> Set<T> intersection(Set<T> first, Set<T> second) {
		Set<T> intersection = new HashSet<>(first);
		intersection.retainAll(second);
		return intersection;
	}

	/**
	 * Computes the intersection of all sets in the collection. Requires collection
	 * be non-empty.
	 */
	public static <T> Set<T> intersectionAll(Collection<Set<T>> sets) {
		Iterator<Set<T>> iter = sets.iterator();
		// An empty collection throws NoSuchElementException here.
		Set<T> intersection = new HashSet<>(iter.next());
		while (iter.hasNext()) {
			intersection.retainAll(iter.next());
		}
		return intersection;
	}

	public static <T> void forEachDifference(Set<T> first, Set<T> second, Consumer<T> consumer) {
		difference(first, second).forEach(consumer::accept);
	}

	public static <T> void forEachIntersection(Set<T> first, Set<T> second, Consumer<T> consumer) {
		intersection(first, second).forEach(consumer::accept);
	}

	/**
	 * @param allowEmptyElements
	 *            Controls if the empty set is allowed as an element of the
	 *            result or not.
	 * @return the given {@code Set} and all of its subsets.
	 *
	 */
	public static <T> Set<Set<T>> partitionsOf(Set<T> set, boolean allowEmptyElements) {
		// Each call removes one element and recurses, and duplicate subsets reached in a different
		// order collapse in the HashSet. Without empties, {a,b} gives {a,b}, {a} and {b}. The
		// number of calls grows like n!, so this only suits small sets.
		Set<Set<T>> partition = new HashSet<>();
		if (!set.isEmpty() || allowEmptyElements)
			partition.add(set);
		for (T t : set) {
			Set<T> singleton = of(t);
			HashSet<T> subset = new HashSet<>();
			forEachDifference(set, singleton, subset::add);
			partition.addAll(partitionsOf(subset, allowEmptyElements));
		}
		return partition;
	}

}
