package com.zentaria.dbutil.graph.directed.labeled;

import com.zentaria.dbutil.graph.EdgeStore;
import com.zentaria.dbutil.graph.labeled.Labeled;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An {@link EdgeStore} implementation for directed edges among vertices having unique labels.
 * The edges are represented using pairs of vertex labels.
 *
 * @param <V> The type of the vertices involved in the edges
 */
public class LabeledEdgeSet<V extends Labeled<L>, L> implements EdgeStore<V, LabeledEdge<L>> {
	/**
	 * Invariant: every edge sits in exactly one inEdges set (keyed by target) and one outEdges set
	 * (keyed by source). Sets may be left empty after removals.
	 */
	private final Map<L, Set<LabeledEdge<L>>> inEdges = new HashMap<>();
	private final Map<L, Set<LabeledEdge<L>>> outEdges = new HashMap<>();

	public LabeledEdgeSet() {

	}

	/**
	 * Copies each set so edits to either store do not show in the other. The edge objects are
	 * immutable and shared.
	 */
	public LabeledEdgeSet(LabeledEdgeSet<V, L> copy) {
		for (Map.Entry<L, Set<LabeledEdge<L>>> en : copy.inEdges.entrySet()) {
			inEdges.put(en.getKey(), new HashSet<>(en.getValue()));
		}

		for (Map.Entry<L, Set<LabeledEdge<L>>> en : copy.outEdges.entrySet()) {
			outEdges.put(en.getKey(), new HashSet<>(en.getValue()));
		}
	}

	@Override
	public Set<LabeledEdge<L>> getEdges() {
		// Relies on the invariant that each edge is in exactly one inEdges set, so flattening
		// inEdges alone yields every edge once.
		return Collections.unmodifiableSet(
			inEdges.values().stream().flatMap(set -> set.stream()).collect(Collectors.toSet()));
	}

	@Override
	public Set<LabeledEdge<L>> getAdjacentEdges(V vertex) {
		// Uses a set, so a self-loop (x,x), which is both incoming and outgoing, is counted once.
		Set<LabeledEdge<L>> adjacentEdges = new HashSet<>();
		adjacentEdges.addAll(getIncomingEdges(vertex));
		adjacentEdges.addAll(getOutgoingEdges(vertex));

		return adjacentEdges;
	}

	@Override
	public Set<LabeledEdge<L>> getIncomingEdges(V vertex) {
		// Returns a copy, so callers may modify it and removing edges while iterating does not
		// touch this store.
		return inEdges.containsKey(vertex.getLabel()) ?
			new HashSet<>(inEdges.get(vertex.getLabel())) : Collections.emptySet();
	}

	@Override
	public Set<LabeledEdge<L>> getOutgoingEdges(V vertex) {
		return outEdges.containsKey(vertex.getLabel()) ?
			new HashSet<>(outEdges.get(vertex.getLabel())) : Collections.emptySet();
	}

	@Override
	public boolean containsEdge(LabeledEdge<L> edge) {
		if (!inEdges.containsKey(edge.getToLabel())) {
			return false;
		}

		return inEdges.get(edge.getToLabel()).contains(edge);
	}

	@Override
	public boolean containsEdge(V sourceVertex, V targetVertex) {
		return hasEdgeByLabels(sourceVertex.getLabel(), targetVertex.getLabel());
	}

	/**
	 * Checks whether the labels of the source and target vertices of the to-be edge
	 * actually correspond to an edge. No checks for the presence of the labels should
	 * be expected; use {@link LabeledDigraph#hasLabeledVertex} before this if necessary.
	 * @param sourceLabel The label of the source vertex
	 * @param targetLabel The label of the target vertex
	 * @return {@code true} iff there exist an edge from the source to the target
	 */
	public boolean hasEdgeByLabels(L sourceLabel, L targetLabel) {
		if (!inEdges.containsKey(targetLabel)) {
			return false;
		}

		// Works because LabeledEdge equality is by labels. A newly created edge matches the stored
		// one.
		return inEdges.get(targetLabel).contains(LabeledEdge.create(sourceLabel, targetLabel));
	}

	@Override
	public LabeledEdge<L> addEdge(V sourceVertex, V targetVertex) {
		return addEdgeByLabels(sourceVertex.getLabel(), targetVertex.getLabel());
	}

	/**
	 * Adds an edge from the a source label to a target label.
	 * @param sourceLabel The label of the source vertex
	 * @param targetLabel The label of the target vertex
	 * @return The new edge or {@code null} if the edge already existed
	 */
	public LabeledEdge<L> addEdgeByLabels(L sourceLabel, L targetLabel) {
		LabeledEdge<L> e = LabeledEdge.create(sourceLabel, targetLabel);
		// The result of this add is ignored. The return value comes from the outEdges add, which
		// mirrors it under the invariant.
		inEdges.computeIfAbsent(targetLabel, key -> new HashSet<>()).add(e);
		if (outEdges.computeIfAbsent(sourceLabel, key -> new HashSet<>()).add(e)) {
			return e;
		} else {
			return null;
		}
	}

	@Override
	public LabeledEdge<L> removeEdge(V sourceVertex, V targetVertex) {
		return removeEdgeByLabels(sourceVertex.getLabel(), targetVertex.getLabel());
	}

	/**
	 * Removes the edge from the a source label to a target label, if it exists.
	 * @param sourceLabel The label of the source vertex
	 * @param targetLabel The label of the target vertex
	 * @return The edge removed or {@code null} if there was none
	 */
	public LabeledEdge<L> removeEdgeByLabels(L sourceLabel, L targetLabel) {
		// Without this guard, a missing key would make get return null below.
		if (!inEdges.containsKey(targetLabel) || !outEdges.containsKey(sourceLabel)) { // no elements in
																				// this direction
			return null;
		}

		LabeledEdge<L> e = LabeledEdge.create(sourceLabel, targetLabel);

		inEdges.get(targetLabel).remove(e);
		if (outEdges.get(sourceLabel).remove(e)) {
			return e;
		} else {
			return null;
		}
	}

	@Override
	public boolean removeEdge(LabeledEdge<L> edge) {
		if (!inEdges.containsKey(edge.getToLabel()) || !outEdges.containsKey(edge.getFromLabel())) {
			return false; // no elements in this direction
		}

		inEdges.get(edge.getToLabel()).remove(edge);
		return outEdges.get(edge.getFromLabel()).remove(edge);
	}

	@Override
	public void removeEdgesOf(V vertex) {
		removeEdgesOfLabel(vertex.getLabel());
	}

	/**
	 * Removes all edges for the label.
	 * @param label The label whose vertex' edges are to be removed, if any
	 */
	public void removeEdgesOfLabel(L label) {
		Set<LabeledEdge<L>> removedIns = inEdges.remove(label);
		if (removedIns != null) {
			// Every incoming edge of label has its source in outEdges, by the invariant, so get is
			// non-null here.
			removedIns.forEach(edge -> outEdges.get(edge.getFromLabel()).remove(edge));
		}

		// Order matters for self-loops. (x,x) was already removed from outEdges.get(x) above, so
		// removedOuts no longer holds it. Otherwise inEdges.get(x), removed above, would be null.
		Set<LabeledEdge<L>> removedOuts = outEdges.remove(label);
		if (removedOuts != null) {
			removedOuts.forEach(edge -> inEdges.get(edge.getToLabel()).remove(edge));
		}
	}

}
