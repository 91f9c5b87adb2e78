package com.zentaria.dbutil.graph;

/**
 * 
 *
 * @param <V>
 *            The type of the vertices to compare.
 */
@FunctionalInterface
public interface FeatureComparator<V> {

	/**
	 * Detects if the vertex's features are identical without considering the vertex labels.
	 */
	boolean hasIdenticalFeatures(V left, V right);
}
