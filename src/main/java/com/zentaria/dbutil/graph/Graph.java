package com.zentaria.dbutil.graph;

import java.util.Collection;
import java.util.Set;

/**
 * 
 * 
 * @param <V>
 *            The type of the vertices.
 * @param <E>
 *            The type of the edges.
 */
public interface Graph<V, E> {

	/**
	 * Returns all vertices of this graph. Edge operations that take vertices, such as adding an
	 * edge or listing the edges of a vertex, expect those vertices to be in this collection. An
	 * implementation may reject a vertex that is not in it. Removing a vertex also removes the
	 * edges attached to it, so no edge refers to a vertex that is not listed here.
	 */
	Collection<V> getVertices();

	/**
	 * Returns true iff the specified vertex {@code vertex} exists in {@code this} graph.
	 */
	boolean hasVertex(V vertex);

	/**
	 * Adds the specified vertex {@code vertex} to {@code this} graph and returns true iff this graph did not already
	 * contain the specified vertex.
	 */
	boolean addVertex(V vertex);

	/**
	 * Removes the specified vertex {@code vertex} from {@code this} graph and returns true iff this graph contained the
	 * specified vertex.
	 */
	boolean removeVertex(V vertex);

	/**
	 * An immutable collection of all edges of {@code this} graph.
	 */
	Collection<E> getEdges();

	/**
	 * Returns the collection of all incoming and all outgoing edges of vertex {@code vertex}.
	 */
	Set<E> getEdges(V vertex);

	/**
	 * Returns the collection of all incoming edges of vertex {@code vertex}.
	 */
	Set<E> getIncomingEdges(V vertex);

	/**
	 * Returns the collection of all outgoing edges of vertex {@code vertex}.
	 */
	Set<E> getOutgoingEdges(V vertex);

	/**
	 * Returns true iff {@code this} graph contains the specified edge {@code edge}.
	 */
	boolean hasEdge(E edge);

	/**
	 * Returns true iff {@code this} graph has an edge from vertex {@code from} to vertex {@code to}.
	 */
	boolean hasEdge(V from, V to);

	/**
	 * Adds an edge from vertex {@code from} to vertex {@code to} and returns the added edge. If the provided {@code from}
	 * or {@code to} vertex is not part of this graph, then this operation fails. Null values for {@code from} and
	 * {@code to} vertex are not allowed.
	 */
	E addEdge(V from, V to);

	/**
	 * Removes the edge from vertex {@code from} to vertex {@code to} and returns the removed edge or {@code null} iff
	 * this graph did not contain such an edge.
	 */
	E removeEdge(V from, V to);

	/**
	 * Removes the specified edge {@code edge} from {@code this} graph, if present.
	 *
	 * @return {@code true} if the edge was contained in this graph.
	 */
	boolean removeEdge(E edge);

	/**
	 * Returns the vertex, {@linkplain Edge#to which} the specified {@code edge} points.
	 */
	V getToVertex(E edge);

	/**
	 * Returns the vertex, {@linkplain Edge#from which} the specified {@code edge} points.
	 */
	V getFromVertex(E edge);
}
