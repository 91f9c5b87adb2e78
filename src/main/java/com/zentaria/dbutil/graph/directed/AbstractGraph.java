/*
 * Implements the Graph operations by delegating to a vertex set and an edge store, which
 * subclasses supply through the two abstract accessors. Vertex-based edge lookups and changes
 * first check that the vertex is in the vertex set and throw IllegalArgumentException otherwise,
 * and addEdge also rejects null vertices. Removing a vertex clears its edges from the edge store
 * before dropping it from the vertex set.
 */
package com.zentaria.dbutil.graph.directed;

import com.zentaria.dbutil.graph.EdgeStore;
import com.zentaria.dbutil.graph.Graph;
import com.zentaria.dbutil.graph.VertexSet;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractGraph<V, E> implements Graph<V, E> {

	protected abstract VertexSet<V> getVertexSet();

	protected abstract EdgeStore<V, E> getEdgeSet();

	@Override
	public final Collection<V> getVertices() {
		return getVertexSet().getVertices();
	}

	@Override
	public boolean hasVertex(V vertex) {
		return getVertexSet().containsVertex(vertex);
	}

	@Override
	public final boolean addVertex(V vertex) {
		Objects.requireNonNull(vertex, "vertex");

		return getVertexSet().addVertex(vertex);
	}

	@Override
	public final boolean removeVertex(V vertex) {
		// Edges go first so that no stored edge refers to a removed vertex. This runs even for an
		// absent vertex, and the returned flag reflects only the vertex set.
		getEdgeSet().removeEdgesOf(vertex);
		return getVertexSet().removeVertex(vertex);
	}

	@Override
	public final boolean hasEdge(E edge) {
		return getEdgeSet().containsEdge(edge);
	}

	@Override
	public final Collection<E> getEdges() {
		return getEdgeSet().getEdges();
	}

	@Override
	public Set<E> getEdges(V vertex) {
		checkExistence(vertex);
		return getEdgeSet().getAdjacentEdges(vertex);
	}

	@Override
	public final Set<E> getIncomingEdges(V vertex) {
		checkExistence(vertex);
		return getEdgeSet().getIncomingEdges(vertex);
	}

	@Override
	public final Set<E> getOutgoingEdges(V vertex) {
		checkExistence(vertex);
		return getEdgeSet().getOutgoingEdges(vertex);
	}

	@Override
	public boolean hasEdge(V from, V to) {
		return getEdgeSet().containsEdge(from, to);
	}

	@Override
	public final E addEdge(V from, V to) {
		// The null checks come before checkExistence so a null fails with a NullPointerException
		// naming the argument.
		Objects.requireNonNull(from, "fromVertex");
		Objects.requireNonNull(to, "toVertex");
		checkExistence(from);
		checkExistence(to);

		return getEdgeSet().addEdge(from, to);
	}

	@Override
	public final E removeEdge(V from, V to) {
		checkExistence(from);
		checkExistence(to);

		return getEdgeSet().removeEdge(from, to);
	}

	@Override
	public boolean removeEdge(E edge) {
		return getEdgeSet().removeEdge(edge);
	}

	/**
	 * Throws whenever the vertex set does not report the vertex.
	 */
	private void checkExistence(V vertex) {
		if (!getVertexSet().containsVertex(vertex)) {
			throw new IllegalArgumentException(
					"Internal error. The provided vertex is not a member of the graph's set of vertices. Vertex: "
							+ vertex);
		}
	}
}
