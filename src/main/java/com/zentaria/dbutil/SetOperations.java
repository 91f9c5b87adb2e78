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
	public static <T> Set<T> toSet(Collection<T> list) {
		return new HashSet<>(list);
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
		Object last = null;
		// Only positions up to the shorter length are compared, and the walk stops at the first
		// position where the lists differ. For [x,y,z] and [x,q,z] this returns x. Elements of a
		// must not be null.
		for (int i = 0, minLen = Math.min(a.size(), b.size()); i < minLen; i++) {
			Object A = a.get(i);
			if (A.equals(b.get(i))) {
				last = A;
			} else {
				break;
			}
		}
		@SuppressWarnings("unchecked")
		T result = (T) last;
		return result;
	}

	/**
	 * Computes the union of all given sets.
	 */
	@SafeVarargs
	public static <T> Set<T> union(Set<T>... Ts) {
		return union(Arrays.asList(Ts));
	}

	public static <T> Set<T> union(Collection<Set<T>> TSs) {
		Set<T> union = new HashSet<>();
		for (Set<T> TS : TSs) {
			union.addAll(TS);
		}
		return union;
	}

	/**
	 * Computes {@code T1}\{@code T2}.
	 */
	public static <T> Set<T> difference(Set<T> T1, Set<T> T2) {
		Set<T> difference = new HashSet<>(T1);
		difference.removeAll(T2);
		return difference;
	}

	/**
	 * Computes (Union of {@code T1s})\(Union of {@code T2s})
	 */
	public static <T> Set<T> differenceOfUnions(Collection<Set<T>> T1s, Collection<Set<T>> T2s) {
		// Starts from a fresh union, so removeAll never touches the callers' sets.
		Set<T> difference = union(T1s);
		for (Set<T> Ti2 : T2s) {
			difference.removeAll(Ti2);
		}
		return difference;
	}

	/**
	 * If {@code T1} and {@code T2} are equal, this equals to
	 * {@code SetOperations.toSet()}.
	 */
	public static <T> Set<T> intersection(Set<T> T1, Set<T> T2) {
		Set<T> intersection = new HashSet<>(T1);
		intersection.retainAll(T2);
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

	public static <T> void forEachDifference(Set<T> T1, Set<T> T2, Consumer<T> consumer) {
		difference(T1, T2).forEach(consumer::accept);
	}

	public static <T> void forEachIntersection(Set<T> T1, Set<T> T2, Consumer<T> consumer) {
		intersection(T1, T2).forEach(consumer::accept);
	}

	/**
	 * @param allowEmptyElements
	 *            Controls if the empty set is allowed as an element of the
	 *            result or not.
	 * @return the given {@code Set} and all of its subsets.
	 *
	 */
	public static <T> Set<Set<T>> partitionsOf(Set<T> T, boolean allowEmptyElements) {
		// Each call removes one element and recurses, and duplicate subsets reached in a different
		// order collapse in the HashSet. Without empties, {a,b} gives {a,b}, {a} and {b}. The
		// number of calls grows like n!, so this only suits small sets.
		Set<Set<T>> partition = new HashSet<>();
		if (!T.isEmpty() || allowEmptyElements)
			partition.add(T);
		for (T t : T) {
			Set<T> singleton = of(t);
			HashSet<T> subset = new HashSet<>();
			forEachDifference(T, singleton, subset::add);
			partition.addAll(partitionsOf(subset, allowEmptyElements));
		}
		return partition;
	}

}
