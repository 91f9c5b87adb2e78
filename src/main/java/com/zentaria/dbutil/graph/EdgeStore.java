package com.zentaria.dbutil.graph;

import java.util.Set;

/**
 * An EdgeStore stores the edges of an graph and provides read-access to those. In most cases an edge depends on two
 * vertex sets, i.e. the origin and destination vertex.
 * 
 * @param <V>
 *            The type of the vertices in the graph.
 * @param <E>
 *            The edge type.
 */
public interface EdgeStore<V, E> {

	/**
	 * The unmodifiable set of all edges of {@code this} graph.
	 */
	Set<E> getEdges();

	/**
	 * The set of all incoming and outgoing edges of the specified vertex {@code vertex}.
	 */
	Set<E> getAdjacentEdges(V vertex);

	/**
	 * The set of all incoming edges of the specified vertex {@code vertex}.
	 */
	Set<E> getIncomingEdges(V vertex);

	/**
	 * The set of all outgoing edges of the specified vertex {@code vertex}.
	 */
	Set<E> getOutgoingEdges(V vertex);

	/**
	 * Returns {@code true} iff {@code this} graph contains the specified edge {@code edge}.
	 */
	boolean containsEdge(E edge);

	/**
	 * Returns {@code true} if the edge between vertex {@code from} and {@code to} is contained in {@code this} graph.
	 */
	boolean containsEdge(V from, V to);

	/**
	 * Adds the edge between the specified vertices {@code from} and {@code to} to {@code this} graph and returns this
	 * edge.
	 * 
	 * @return the added edge or {@code null} iff this graph does not permit duplicate elements and already contains this
	 *         element.
	 */
	E addEdge(V from, V to);

	/**
	 * Removes the edge between the specified vertices {@code from} and {@code to} from {@code this} graph and returns
	 * this edge.
	 * 
	 * @return the removed edge or {@code null} iff this edge was not contained in {@code this} graph.
	 */
	E removeEdge(V from, V to);

	/**
	 * Removes the specified edge {@code edge} from {@code this} graph and returns true iff this edge was contained in
	 * {@code this} graph.
	 *
	 * @return false iff this edge was not contained in {@code this} graph.
	 */
	boolean removeEdge(E edge);

	/**
	 * Removes all edges that are adjacent to the specified vertex {@code vertex}.
	 */
	void removeEdgesOf(V vertex);
}
