package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

/**
 * Means of making changes to an {@link LabeledDigraph}. Each {@code Change} instance
 * represents one or more modifications applicable to a graph, and can itself be
 * applied to a graph. See its implementations for specifics of their application.
 *
 * @param <V> The type of the vertices
 * @param <L> The type of the vertex labels
 */
public interface Change<V extends Labeled<L>, L> {

	/**
	 * Applies the changes of this instance to the given graph.
	 * @param graph The graph to apply changes to
	 */
	public void apply(LabeledDigraph<V, L> graph);

}
