package com.zentaria.dbutil.graph;

import java.util.Set;

/**
 * A vertex set stores the vertices of a graph and provides read-access to those. Furthermore, it can be queried whether
 * the vertex set contains a certain vertex.
 * 
 * @param <V>
 *            The type of the vertices in the graph.
 */
public interface VertexSet<V> {

	/**
	 * An unmodifiable set of all vertices contained in {@code this} graph.
	 */
	Set<V> getVertices();

	/**
	 * Returns {@code true} iff {@code this} graph contains the specified vertex.
	 */
	boolean containsVertex(V vertex);

	/**
	 * Adds the specified vertex to {@code this} graph and returns {@code true} iff this graph did not already contain
	 * the specified vertex.
	 */
	boolean addVertex(V vertex);

	/**
	 * Removes the specified vertex from {@code this} graph and returns {@code true} iff this graph contained the
	 * specified vertex.
	 */
	boolean removeVertex(V vertex);
}
