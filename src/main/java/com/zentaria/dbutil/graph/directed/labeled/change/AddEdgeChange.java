package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

/**
 * {@link Change} implementation representing the addition of an edge to a {@link LabeledDigraph}.
 * Both endpoints of the edge must already be present in the receiving graph.
 *
 * @param <V> The type of the vertices
 * @param <L> The type of the vertex labels
 */
public class AddEdgeChange<V extends Labeled<L>, L> extends VertexChange<V, L> {
	/**
	 * Kept as the vertex object, but apply uses only its label. The target graph's own vertex with
	 * that label is what gets connected.
	 */
	private final V toVertex;

	/**
	 * Not overriding equals or hashCode, so two changes for the same edge stay distinct in hash
	 * sets.
	 */
	public AddEdgeChange(V fromVertex, V toVertex) {
		super(fromVertex);
		this.toVertex = toVertex;
	}

	/**
	 * Returns the source vertex of the edge added by this change. Synonymous with
	 * {@code getVertex}.
	 */
	public V getFromVertex() {
		return getVertex();
	}

	/**
	 * Returns the label of the source vertex of the edge added by this change. Synonymous with
	 * {@link #getVertexLabel()}.
	 */
	public L getFromLabel() {
		return getVertex().getLabel();
	}

	/**
	 * Returns the destination vertex of the edge added by this change.
	 */
	public V getToVertex() {
		return toVertex;
	}

	/**
	 * Returns the label of the destination vertex of the edge added by this change.
	 */
	public L getToLabel() {
		return toVertex.getLabel();
	}

	/**
	 * Applies this change to the given graph by adding an edge between the two vertices
	 * referenced by this change.
	 * {@inheritDoc}
	 */
	@Override
	public void apply(LabeledDigraph<V, L> graph) {
		// Throws IllegalArgumentException if either label is missing from the graph. In a
		// ChangeGraph it must therefore run after any AddVertexChange it needs.
		graph.addEdgeByLabels(getFromLabel(), getToLabel());
	}

	@Override
	public String toString() {
		return String.format("AddEdgeLabeledDigraphChange[FromVertex=%s, ToVertex=%s]", 
			getVertexLabel(), getToLabel());
	}

}
