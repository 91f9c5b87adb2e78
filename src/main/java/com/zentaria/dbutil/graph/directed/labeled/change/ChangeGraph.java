package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.GraphUtils;
import com.zentaria.dbutil.graph.directed.DirectedGraph;
import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * {@code ChangeGraph} represents the dependency among {@link Change changes} made to
 * an {@link LabeledDigraph}. An edge from change a to change b means that a needs
 * to be applied before b. The empty dependency graph has an identity change vertex
 * marking a start point.
 *
 * @param <V> The type of the vertices
 * @param <L> The type of the vertex labels
 */
public class ChangeGraph<V extends Labeled<L>, L> extends DirectedGraph<Change<V, L>> {
	/**
	 * IdentityChange does not override equals, so only this exact instance is the root. A new
	 * IdentityChange would not be.
	 */
	private final IdentityChange<V, L> identity;

	public ChangeGraph() {
		super();
		identity = new IdentityChange<>();

		// Every graph starts with the root, so addChange can always link from it.
		addVertex(identity);
	}

	public ChangeGraph(ChangeGraph<V, L> copy) {
		super(copy);
		// Shares the source's root instance, since the vertices carried over by super(copy) are
		// linked from that instance.
		identity = copy.identity;
	}

	/**
	 * Adds a change to this dependency graph which is not dependent on any other
	 * changes in the graph.
	 * @param change The change to add to this graph
	 * @return This graph
	 */
	public ChangeGraph<V, L> addChange(Change<V, L> change) {
		addVertex(change);
		// The root edge makes the change reachable from identity. A change added otherwise is
		// applied only if a dependency path leads to it.
		addEdge(identity, change);
		return this;
	}

	/**
	 * Adds a change to this graph, assuming that it is dependent on other vertices in 
	 * the graph. If so the added change will not be applicable immediately to this graph.
	 * @param change The change to add to this graph
	 * @return This graph
	 */
	public ChangeGraph<V, L> addIndependentChange(Change<V, L> change) {
		// Adds no root edge. Unless addDependency links it from a reachable change, applyAll and
		// applyFiltered never visit it.
		addVertex(change);
		return this;
	}

	/**
	 * Adds a dependency between two changes in this graph.
	 * @param a The dependency of change b
	 * @param b The change depending on a
	 * @return This graph
	 */
	public ChangeGraph<V, L> addDependency(Change<V, L> a, Change<V, L> b) {
		addEdge(a, b);
		return this;
	}

	/**
	 * Returns a collection of changes in this graph immediately dependent on the provided
	 * change.
	 * @param change The change whose dependents in the graph are to be found
	 * @return A collection of changes depending on the given change
	 */
	public Collection<Change<V, L>> dependentsOf(Change<V, L> change) {
		return getSuccessors(change);
	}

	/**
	 * Returns a collection of changes in this graph upon which the given change is dependent.
	 * @param change The change whose dependencies in the graph are to be found
	 * @return A collection of changes which the given change depends on
	 */
	public Collection<Change<V, L>> dependenciesOf(Change<V, L> change) {
		Collection<Change<V, L>> deps = getPredecessors(change);
		// The root is left out, so a change added by addChange reports no dependencies.
		deps.remove(identity);
		return deps;
	}

	/**
	 * Applies all the changes of this graph to the provided labeled graph.
	 * @param graph The graph to apply this dependency graph to.
	 */
	public void applyAll(LabeledDigraph<V, L> graph) {
		// Starts from the root, so changes are applied along dependency edges and the root's own
		// apply does nothing.
		GraphUtils.traverse(this, identity, change -> change.apply(graph), true);
	}

	/**
	 * Applies a subset of the changes of this graph to the provided labeled graph.
	 * @param graph The graph to apply this dependency graph to
	 * @param filter Predicate whose result determines whether a visited change is applied
	 */
	public void applyFiltered(LabeledDigraph<V, L> graph, Predicate<Change<V, L>> filter) {
		GraphUtils.traverse(this, identity, change -> {
			// The filter only skips applying a change. It sits inside the action, so it cannot
			// stop the traversal from reaching the change's dependents.
			if (filter.test(change)) {
				change.apply(graph);
			}
		}, true);
	}

	/**
	 * A {@link Change} implementation representing the idea of no change at all.
	 */
	private static class IdentityChange<V extends Labeled<L>, L> implements Change<V, L> {
		@Override
		public void apply(LabeledDigraph<V, L> graph) {
			// no change to apply
		}

		@Override
		public String toString() {
			return "[Identity]";
		}

	}

}
