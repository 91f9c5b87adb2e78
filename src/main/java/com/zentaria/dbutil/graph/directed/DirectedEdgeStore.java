/*
 * Stores each directed edge twice: once under its target vertex and once under its origin vertex.
 * This lets the incoming or outgoing edges of a vertex be found with one map lookup. Adding and
 * removing always update both maps, while the membership tests and getEdges read only the incoming
 * map. Queries return fresh or empty sets rather than the internal ones.
 */
package com.zentaria.dbutil.graph.directed;

import com.zentaria.dbutil.graph.EdgeStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DirectedEdgeStore<V> implements EdgeStore<V, Edge<V>> {

	/**
	 * A key may remain with an empty set after its edges are removed.
	 */
	private final Map<V, Set<Edge<V>>> incomingEdges = new HashMap<>();

	private final Map<V, Set<Edge<V>>> outgoingEdges = new HashMap<>();

	public DirectedEdgeStore() {
	}

	/**
	 * Each edge set is copied into a new HashSet so that the two stores change independently,
	 * while the Edge objects themselves are shared.
	 */
	public DirectedEdgeStore(DirectedEdgeStore<V> other) {
		for (Map.Entry<V, Set<Edge<V>>> entry : other.incomingEdges.entrySet()) {
			this.incomingEdges.put(entry.getKey(), new HashSet<>(entry.getValue()));
		}
		for (Map.Entry<V, Set<Edge<V>>> entry : other.outgoingEdges.entrySet()) {
			this.outgoingEdges.put(entry.getKey(), new HashSet<>(entry.getValue()));
		}
	}

	@Override
	public Set<Edge<V>> getEdges() {
		// Each edge sits in exactly one incoming set, the one under its target, so flattening
		// these sets yields every edge once.
		return Collections
				.unmodifiableSet(incomingEdges.values().stream().flatMap(set -> set.stream()).collect(Collectors.toSet()));
	}

	@Override
	public Set<Edge<V>> getAdjacentEdges(V vertex) {
		Set<Edge<V>> edges = new HashSet<>();
		edges.addAll(getIncomingEdges(vertex));
		edges.addAll(getOutgoingEdges(vertex));

		return edges;
	}

	@Override
	public Set<Edge<V>> getIncomingEdges(V vertex) {
		return incomingEdges.containsKey(vertex) //
				? new HashSet<>(incomingEdges.get(vertex))//
				: Collections.emptySet();
	}

	@Override
	public Set<Edge<V>> getOutgoingEdges(V vertex) {
		return outgoingEdges.containsKey(vertex) //
				? new HashSet<>(outgoingEdges.get(vertex))//
				: Collections.emptySet();
	}

	@Override
	public boolean containsEdge(Edge<V> edge) {
		return incomingEdges.containsKey(edge.getTo()) //
				&& incomingEdges.get(edge.getTo()).contains(edge);
	}

	@Override
	public boolean containsEdge(V from, V to) {
		return incomingEdges.containsKey(to) //
				&& incomingEdges.get(to).contains(Edge.of(from, to));
	}

	@Override
	public Edge<V> addEdge(V from, V to) {
		Edge<V> edge = Edge.of(from, to);

		// The incoming add is unconditional, and the result comes from the outgoing set, which
		// holds the same edges. Adding (a, b) twice therefore returns the edge, then null.
		incomingEdges.computeIfAbsent(to, key -> new HashSet<>()).add(edge);
		if (outgoingEdges.computeIfAbsent(from, key -> new HashSet<>()).add(edge)) {
			return edge;
		} else {
			return null;
		}
	}

	@Override
	public Edge<V> removeEdge(V from, V to) {
		// A missing key means the edge cannot be stored, so the method returns null without
		// building an edge.
		if (!incomingEdges.containsKey(to) || !outgoingEdges.containsKey(from)) {
			return null;
		}
		Edge<V> edge = Edge.of(from, to);
		incomingEdges.get(to).remove(edge);
		if (outgoingEdges.get(from).remove(edge)) {
			return edge;
		} else {
			return null;
		}
	}

	@Override
	public boolean removeEdge(Edge<V> edge) {
		if (!incomingEdges.containsKey(edge.getTo()) || !outgoingEdges.containsKey(edge.getFrom())) {
			return false;
		}
		incomingEdges.get(edge.getTo()).remove(edge);
		return outgoingEdges.get(edge.getFrom()).remove(edge);
	}

	@Override
	public void removeEdgesOf(V vertex) {
		// Detaching the vertex's own sets first, then removing each of their edges from the other
		// endpoint's set, clears both maps.
		Set<Edge<V>> incoming = incomingEdges.remove(vertex);
		if (incoming != null) {
			incoming.forEach(edge -> outgoingEdges.get(edge.getFrom()).remove(edge));
		}
		Set<Edge<V>> outgoing = outgoingEdges.remove(vertex);
		if (outgoing != null) {
			outgoing.forEach(edge -> incomingEdges.get(edge.getTo()).remove(edge));
		}
	}

}
