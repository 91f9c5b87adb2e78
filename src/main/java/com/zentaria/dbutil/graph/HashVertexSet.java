package com.zentaria.dbutil.graph;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A HashVertexSet is a VertexSet that uses a hash set of vertices to store the vertices.
 * 
 * @see VertexSet
 *
 * @param <V>
 *            The type of the vertices in the graph.
 */
public class HashVertexSet<V> implements VertexSet<V> {

	private final Set<V> vertices = new HashSet<>();

	public HashVertexSet() {
	}

	/**
	 * Copies the vertices of other into a new set, so later additions or removals on either set do
	 * not affect the other.
	 */
	public HashVertexSet(VertexSet<V> other) {
		this.vertices.addAll(other.getVertices());
	}

	@Override
	public boolean containsVertex(V vertex) {
		return vertices.contains(vertex);
	}

	@Override
	public Set<V> getVertices() {
		// This is a read-only view, not a copy: it reflects later changes to this set, and callers
		// cannot add or remove through it.
		return Collections.unmodifiableSet(vertices);
	}

	@Override
	public boolean addVertex(V vertex) {
		return vertices.add(vertex);
	}

	@Override
	public boolean removeVertex(V vertex) {
		return vertices.remove(vertex);
	}
}
