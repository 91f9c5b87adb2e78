package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

/**
 * {@link Change} implementation representing the removal of an edge from a {@link LabeledDigraph}.
 * If both vertices exist but the edge does not exist in the graph when the change is applied, then
 * this change is equivalent to an identity change.
 *
 * @param <V> The type of the affected vertex or vertices
 * @param <L> The type of the vertex labels
 */
public class RemoveEdgeChange<V extends Labeled<L>, L> extends VertexChange<V, L> {
	/**
	 * Only the label is used on apply. The vertex object is kept for the caller.
	 */
	private final V toVertex;

	/**
	 * Not overriding equals or hashCode, so duplicate removals of the same edge are kept as
	 * separate changes.
	 */
	public RemoveEdgeChange(V fromVertex, V toVertex) {
		super(fromVertex);
		this.toVertex = toVertex;
	}

	/**
	 * Returns the source vertex of the removed edge. Synonymous with {@code getVertex()}.
	 */
	public V getFromVertex() {
		return getVertex();
	}

	/**
	 * Returns the label of the source vertex of the removed edge.
	 */
	public L getFromLabel() {
		return getVertex().getLabel();
	}

	/**
	 * Returns the destination vertex of the removed edge.
	 */
	public V getToVertex() {
		return toVertex;
	}

	/**
	 * Returns the label of the destination vertex of the removed edge.
	 */
	public L getToLabel() {
		return toVertex.getLabel();
	}

	/**
	 * {@inheritDoc } Applies this change by removing the specific edge (if any) from the
	 * provided graph.
	 * @param graph {@inheritDoc }
	 */
	@Override
	public void apply(LabeledDigraph<V, L> graph) {
		// Throws IllegalArgumentException if either label is no longer a vertex of the graph. It
		// must therefore run before a removal of either endpoint, which is why the builder adds
		// that dependency.
		graph.removeEdgeByLabels(getFromLabel(), getToLabel());
	}

	@Override
	public String toString() {
		return String.format("RemoveEdgeLabeledDigraphChange[FromVertex=%s, ToVertex=%s]",
			getVertexLabel(), getToLabel());
	}

}
