package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.FeatureComparator;
import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.directed.labeled.LabeledEdge;
import com.zentaria.dbutil.graph.labeled.Labeled;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class containing the different types differences that can exist between two graphs, where one is
 * considered the old and one the new way of representing a certain feature State. The added/removed
 * notions are thus relative to the naming and not versus the graph type itself.
 *
 * <p>When reporting the difference in the feature State of two vertices, the vertex of the new
 * graph is returned.</p>
 *
 * @param <V> The type of the vertices
 * @param <L> The type of the vertex labels
 */
public class DiffSets<V extends Labeled<L>, L> {
	public final Set<V> removedVertices;
	public final Set<V> changedVertices;
	public final Set<V> addedVertices;
	public final Set<LabeledEdge<L>> removedEdges;
	public final Set<LabeledEdge<L>> addedEdges;

	private DiffSets(Set<V> removedVertices, Set<V> changedVertices, Set<V> addedVertices,
			Set<LabeledEdge<L>> removedEdges, Set<LabeledEdge<L>> addedEdges) {
		this.removedVertices = Collections.unmodifiableSet(removedVertices);
		this.changedVertices = Collections.unmodifiableSet(changedVertices);
		this.addedVertices = Collections.unmodifiableSet(addedVertices);
		this.removedEdges = Collections.unmodifiableSet(removedEdges);
		this.addedEdges = Collections.unmodifiableSet(addedEdges);
	}

	/**
	 * Returns a {@code DiffSets} instance detailing all differences between {@code oldGraph} and
	 * {@code newGraph}. In this graph operation it is {@code comparator} that determines
	 * equality of the vertices and in extension detects changes made to vertices having the same
	 * label (and are so are corresponding, except for their current feature State).
	 *
	 * <p>For detecting removed/added edges, a simple equality check is used.</p>
	 *
	 * @param <V> The type of the vertices
	 * @param <L> The type of the vertex labels
	 * @param comparator A FeatureComparator for determining whether vertices have changed
	 * @param oldGraph The old graph
	 * @param newGraph The new graph
	 * @return A DiffSets containing all the differences between the two provided graphs
	 */
	public static <V extends Labeled<L>, L> DiffSets<V, L> compare(FeatureComparator<V> comparator,
			LabeledDigraph<V, L> oldGraph, LabeledDigraph<V, L> newGraph) {
		// Vertices are matched by label only. A vertex in both graphs is never in removed or
		// added, only possibly in changed.
		Set<V> removed = verticesAbsentFrom(newGraph, oldGraph);
		Set<V> added = verticesAbsentFrom(oldGraph, newGraph);
		// Arguments are in (new, old) order, so the reported vertices come from the new graph, as
		// the class doc states.
		Set<V> changed = findChangedVertices(comparator, newGraph, oldGraph);
		// Edges compare by labels, so an edge whose endpoints changed only in features is not
		// reported.
		Set<LabeledEdge<L>> removedEdges = edgesAbsentFrom(newGraph, oldGraph);
		Set<LabeledEdge<L>> addedEdges = edgesAbsentFrom(oldGraph, newGraph);

		return new DiffSets<>(removed, changed, added, removedEdges, addedEdges);
	}

	/**
	 * Finds the vertices of {@code graph} whose labels are not found amongst the vertices of
	 * {@code other}. The returned set contains the vertices of the first graph!
	 */
	private static <V extends Labeled<L>, L> Set<V> verticesAbsentFrom(LabeledDigraph<V, L> graph,
			LabeledDigraph<V, L> other) {
		return graph.getVertices().stream()
			.filter(v -> !other.hasLabeledVertex(v.getLabel()))
			.collect(Collectors.toSet());
	}

	/**
	 * Finds the vertices of {@code graph} whose corresponding vertices in {@code other} has a
	 * different feature State, as specified by {@code comparator}. 
	 */
	private static <V extends Labeled<L>, L> Set<V> findChangedVertices(FeatureComparator<V> comparator,
			LabeledDigraph<V, L> graph, LabeledDigraph<V, L> other) {
		// Only labels present in both graphs are compared, so changed never overlaps removed or
		// added.
		return graph.getVertices().stream()
			.filter(v -> other.hasLabeledVertex(v.getLabel()) &&
				!comparator.hasIdenticalFeatures(v, other.getVertexByLabel(v.getLabel())))
			.collect(Collectors.toSet());
	}

	/**
	 * Returns the edges of graph for which other.hasEdge is false. Edges are label pairs, so
	 * equality is by labels.
	 */
	private static <V extends Labeled<L>, L> Set<LabeledEdge<L>> edgesAbsentFrom(LabeledDigraph<V, L> graph,
			LabeledDigraph<V, L> other) {
		return graph.getEdges().stream().filter(e -> !other.hasEdge(e)).collect(Collectors.toSet());
	}

}
