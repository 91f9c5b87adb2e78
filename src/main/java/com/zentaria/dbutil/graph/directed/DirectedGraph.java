package com.zentaria.dbutil.graph.directed;

import com.zentaria.dbutil.graph.EdgeStore;
import com.zentaria.dbutil.graph.HashVertexSet;
import com.zentaria.dbutil.graph.VertexSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A directed graph can have self-loops.
 *
 * Additionally, it provides utility functions to query an edge's origin and target vertex.
 * 
 * @param <V>
 *            The type of the vertices in the graph.
 */
public class DirectedGraph<V> extends AbstractGraph<V, Edge<V>> {

	private final HashVertexSet<V> vertexSet;

	private final DirectedEdgeStore<V> edgeSet;

	public DirectedGraph() {
		this.vertexSet = new HashVertexSet<>();
		this.edgeSet = new DirectedEdgeStore<>();
	}

	/**
	 * Copies the vertex set and each per-vertex edge set, so editing the copy leaves other
	 * unchanged. The vertex and edge objects themselves are shared.
	 */
	public DirectedGraph(DirectedGraph<V> other) {
		this.vertexSet = new HashVertexSet<>(other.vertexSet);
		this.edgeSet = new DirectedEdgeStore<>(other.edgeSet);
	}

	@Override
	protected final VertexSet<V> getVertexSet() {
		return vertexSet;
	}

	@Override
	protected final EdgeStore<V, Edge<V>> getEdgeSet() {
		return edgeSet;
	}

	/**
	 * Returns the vertex, {@linkplain Edge#to which} the specified {@code edge} points.
	 */
	public final V toVertexOf(Edge<V> edge) {
		return edge.getTo();
	}

	@Override
	public V getToVertex(Edge<V> edge) {
		return toVertexOf(edge);
	}

	/**
	 * Returns the vertex, {@linkplain Edge#from which} the specified {@code edge} points.
	 */
	public final V fromVertexOf(Edge<V> edge) {
		return edge.getFrom();
	}

	@Override
	public V getFromVertex(Edge<V> edge) {
		return fromVertexOf(edge);
	}

	public final Collection<V> getPredecessors(V vertex) {
		// There is no membership check here, so an unknown vertex yields an empty set. A self-loop
		// makes a vertex its own predecessor.
		return edgeSet.getIncomingEdges(vertex).stream().map(Edge::getFrom).collect(Collectors.toSet());
	}

	public final Collection<V> getSuccessors(V vertex) {
		return edgeSet.getOutgoingEdges(vertex).stream().map(Edge::getTo).collect(Collectors.toSet());
	}

	/**
	 * Collects all transitive predecessors. The vertex itself is included only if it lies on a
	 * cycle. For example, with edges a→b, b→c and c→a, getAncestors(a) is {c, b, a}.
	 */
	public final Set<V> getAncestors(V vertex) {
		Set<V> ancestors = new HashSet<>();
		collectAncestors(this, vertex, ancestors);
		return ancestors;
	}

	public final Set<V> getDescendants(V vertex) {
		Set<V> descendants = new HashSet<>();
		collectDescendants(this, vertex, descendants);
		return descendants;
	}

	private static <T> void collectAncestors(DirectedGraph<T> graph, T vertex, Set<T> set) {
		for (T predecessor : graph.getPredecessors(vertex)) {
			// A false result means the vertex was already visited, which stops the recursion on
			// cycles. Recursion depth grows with path length.
			if (set.add(predecessor)) {
				collectAncestors(graph, predecessor, set);
			}
		}
	}

	private static <T> void collectDescendants(DirectedGraph<T> graph, T vertex, Set<T> set) {
		for (T successor : graph.getSuccessors(vertex)) {
			if (set.add(successor)) {
				collectDescendants(graph, successor, set);
			}
		}
	}
}
