package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.FeatureComparator;
import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class containing all the {@link Change} instances necessary for making the
 * differences between two graphs of the same type disappear for an old graph. Use
 * {@link #diff(FeatureComparator, LabeledDigraph, LabeledDigraph)} to compare two
 * graphs and to compute the {@code GraphDiff} between them.
 *
 * <p>The {@link #getChangeGraph()} method can be used to inspect the various
 * dependencies amongst the changes.</p>
 *
 * @param <V> The type of the vertices
 * @param <L> The type of the vertex labels
 */
public class GraphDiff<V extends Labeled<L>, L> {
	private final ChangeGraph<V, L> changeGraph;
	private final Collection<AddVertexChange<V, L>> addVertices;
	private final Collection<ReplaceVertexChange<V, L>> replaceVertices;
	private final Collection<RemoveVertexChange<V, L>> removeVertices;
	private final Collection<AddEdgeChange<V, L>> addEdges;
	private final Collection<RemoveEdgeChange<V, L>> removeEdges;

	private GraphDiff(ChangeGraph<V, L> changeGraph, Collection<AddVertexChange<V, L>> addVertices,
			Collection<ReplaceVertexChange<V, L>> replaceVertices,
			Collection<RemoveVertexChange<V, L>> removeVertices, Collection<AddEdgeChange<V, L>> addEdges,
			Collection<RemoveEdgeChange<V, L>> removeEdges) {
		this.changeGraph = changeGraph;
		// These are read-only views, not copies. They follow whatever collections the builder
		// passed in.
		this.addVertices = Collections.unmodifiableCollection(addVertices);
		this.replaceVertices = Collections.unmodifiableCollection(replaceVertices);
		this.removeVertices = Collections.unmodifiableCollection(removeVertices);
		this.addEdges = Collections.unmodifiableCollection(addEdges);
		this.removeEdges = Collections.unmodifiableCollection(removeEdges);
	}

	/**
	 * Returns the dependency-graph of all changes included by this instance.
	 */
	public ChangeGraph<V, L> getChangeGraph() {
		return changeGraph;
	}

	public Collection<AddVertexChange<V, L>> getAddVertices() {
		return addVertices;
	}

	public Collection<ReplaceVertexChange<V, L>> getReplaceVertices() {
		return replaceVertices;
	}

	public Collection<RemoveVertexChange<V, L>> getRemoveVertices() {
		return removeVertices;
	}

	public Collection<AddEdgeChange<V, L>> getAddEdges() {
		return addEdges;
	}

	public Collection<RemoveEdgeChange<V, L>> getRemoveEdges() {
		return removeEdges;
	}

	/**
	 * Calculates the changes necessary for transforming the old graph into the new
	 * graph based on the differences between the two.
	 * @param <V> The type of the vertices
	 * @param <L> The type of the labels
	 * @param comparator {@code FeatureComparator} used to detect changed vertices
	 * @param oldGraph The old graph
	 * @param newGraph The new graph
	 * @return The {@code GraphDiff} instance mapping the transformation from the feature State
	 * supplied by the given old graph into the one supplied by the new graph
	 */
	public static <V extends Labeled<L>, L> GraphDiff<V, L> diff(FeatureComparator<V> comparator,
			LabeledDigraph<V, L> oldGraph, LabeledDigraph<V, L> newGraph) {
		// compute differences
		DiffSets<V, L> diff = DiffSets.compare(comparator, oldGraph, newGraph);

		// The builder's calls follow its recommended order: adds, then edge adds, replaces, edge
		// removals, vertex removals. Edge adds need the vertex adds indexed first, and vertex
		// removals need the edge removals indexed first.
		Builder<V, L> builder = new Builder<>();
		diff.removedVertices.forEach(v -> builder.addVertexChange(new AddVertexChange<>(v)));
		diff.removedEdges.forEach(e -> {
			V from = newGraph.getVertexByLabel(e.getFromLabel());
			V to = newGraph.getVertexByLabel(e.getToLabel());
			builder.addEdgeChange(new AddEdgeChange<>(from, to));
		});
		diff.changedVertices.forEach(v -> builder.replaceVertexChange(new ReplaceVertexChange<>(v)));
		diff.addedEdges.forEach(e -> {
			V from = oldGraph.getVertexByLabel(e.getFromLabel());
			V to = oldGraph.getVertexByLabel(e.getToLabel());
			builder.removeEdgeChange(new RemoveEdgeChange<>(from, to));
		});
		diff.addedVertices.forEach(v -> builder.removeVertexChange(new RemoveVertexChange<>(v)));

		return builder.build();
	}

	/**
	 * Merges the changes of the two provided GraphDiff instances into one, leaving the 
	 * arguments unaffected. The changes of the first argument will be applied before those
	 * of the second one.
	 * @param <V> The type of the vertices
	 * @param <L> The type of the labels
	 * @param a The first change collection
	 * @param b The second change collection
	 * @return The resulting merged GraphDiff
	 */
	public static <V extends Labeled<L>, L> GraphDiff<V, L> merge(GraphDiff<V, L> a, GraphDiff<V, L> b) {
		Builder<V, L> builder = new Builder<>();
		// Same order as in diff. All vertex adds from both diffs come before any edge add, so an
		// edge in b can depend on a vertex added in a.
		a.getAddVertices().forEach(builder::addVertexChange);
		b.getAddVertices().forEach(builder::addVertexChange);
		a.getAddEdges().forEach(builder::addEdgeChange);
		b.getAddEdges().forEach(builder::addEdgeChange);
		a.getReplaceVertices().forEach(builder::replaceVertexChange);
		b.getReplaceVertices().forEach(builder::replaceVertexChange);
		a.getRemoveEdges().forEach(builder::removeEdgeChange);
		b.getRemoveEdges().forEach(builder::removeEdgeChange);
		// Edge removals from both diffs precede these, so every vertex removal can wait on any
		// matching edge removal.
		a.getRemoveVertices().forEach(builder::removeVertexChange);
		b.getRemoveVertices().forEach(builder::removeVertexChange);

		return builder.build();
	}

	/**
	 * Utility class for composing a set of changes. The recommended order of additions to the builder
	 * is "add vertex", "add edge", "replace vertex", "remove edge", "remove vertex".
	 * The final instance is built using {@link #build()}.
	 */
	private static class Builder<V extends Labeled<L>, L> {
		private final ChangeGraph<V, L> changeGraph = new ChangeGraph<>();
		/**
		 * Keyed by label. A later add with the same label replaces the earlier entry, and edge
		 * adds made afterwards depend only on the later one.
		 */
		private final Map<L, AddVertexChange<V, L>> vertexAddsByLabel = new HashMap<>();
		private final Set<AddEdgeChange<V, L>> edgeAdds = new HashSet<>();
		private final Set<ReplaceVertexChange<V, L>> replaceVertexChanges = new HashSet<>();
		private final Set<RemoveEdgeChange<V, L>> removeEdgeChanges = new HashSet<>();
		private final Map<L, Set<RemoveEdgeChange<V, L>>> removeEdgesByLabel = new HashMap<>();
		private final Set<RemoveVertexChange<V, L>> removeVertexChanges = new HashSet<>();

		Builder<V, L> addVertexChange(AddVertexChange<V, L> change) {
			vertexAddsByLabel.put(change.getVertexLabel(), change);
			changeGraph.addChange(change);
			return this;
		}

		Builder<V, L> addEdgeChange(AddEdgeChange<V, L> change) {
			edgeAdds.add(change);

			AddVertexChange<V, L> fromAdd = vertexAddsByLabel.get(change.getFromLabel());
			AddVertexChange<V, L> toAdd = vertexAddsByLabel.get(change.getToLabel());

			// Example: edge A->B where only A is added by this builder. The edge gets no root
			// link, and one dependency from A's add.
			if (fromAdd == null && toAdd == null) {
				// edge connecting two vertices not added by this builder
				changeGraph.addChange(change);
			} else {
				// edge depending on at least one newly added vertex
				changeGraph.addIndependentChange(change);
				if (fromAdd != null) {
					changeGraph.addDependency(fromAdd, change);
				}
				if (toAdd != null) {
					changeGraph.addDependency(toAdd, change);
				}
			}

			return this;
		}

		Builder<V, L> removeEdgeChange(RemoveEdgeChange<V, L> change) {
			removeEdgeChanges.add(change);

			// index the new change by both of its labels
			removeEdgesByLabel.computeIfAbsent(change.getToLabel(), l -> new HashSet<>()).add(change);
			removeEdgesByLabel.computeIfAbsent(change.getFromLabel(), l -> new HashSet<>()).add(change);

			changeGraph.addChange(change);

			return this;
		}

		Builder<V, L> removeVertexChange(RemoveVertexChange<V, L> change) {
			removeVertexChanges.add(change);

			// if the label is one of the earlier remove edge changes
			if (removeEdgesByLabel.containsKey(change.getVertexLabel())) {
				changeGraph.addIndependentChange(change);

				// dependencies are edges that occur in the old but not in the new graph
				// and so must be removed before the vertex
				removeEdgesByLabel.get(change.getVertexLabel())
					.forEach(edgeRm -> changeGraph.addDependency(edgeRm, change));
			} else {
				changeGraph.addChange(change);
			}

			return this;
		}

		Builder<V, L> replaceVertexChange(ReplaceVertexChange<V, L> change) {
			replaceVertexChanges.add(change);
			changeGraph.addChange(change);

			return this;
		}

		/**
		 * Builds a GraphDiff instance from this builder. The returned instance is backed
		 * by the internal State of this builder.
		 * @return The GraphDiff based on the internal State of this builder
		 */
		GraphDiff<V, L> build() {
			// The GraphDiff wraps these live collections, so the builder must not be changed after
			// build.
			return new GraphDiff<>(changeGraph, vertexAddsByLabel.values(), replaceVertexChanges,
				removeVertexChanges, edgeAdds, removeEdgeChanges);
		}
	}

}
