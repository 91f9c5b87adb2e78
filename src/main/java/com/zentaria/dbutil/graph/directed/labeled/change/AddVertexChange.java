package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

/**
 * {@link Change} implementation representing the addition of a vertex to a graph. A vertex can be added to 
 * an {@link LabeledDigraph} regardless of its state or connectivity. This is different than {@link AddEdgeChange}
 * where both endpoints of an edge must already be present in the receiving graph.
 *
 * @param <V> The type of the affected vertex or vertices
 * @param <L> The type of the vertex labels
 */
public class AddVertexChange<V extends Labeled<L>, L> extends VertexChange<V, L> {
	/**
	 * Needs no other change first. The builders link it straight to the change graph's root.
	 */
	public AddVertexChange(V vertex) {
		super(vertex);
	}

	@Override
	public void apply(LabeledDigraph<V, L> graph) {
		// Passes the whole vertex object, not just its label, so later lookups by label return
		// this instance.
		graph.addVertex(getVertex());
	}

	@Override
	public String toString() {
		return String.format("AddVertexLabeledDigraphChange[Vertex=%s]", getVertexLabel());
	}

}
