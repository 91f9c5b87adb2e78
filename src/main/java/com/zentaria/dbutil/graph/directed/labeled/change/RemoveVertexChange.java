package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

/**
 * {@link Change} implementation representing the removal of a vertex and its incident edges from
 * a {@link LabeledDigraph}. If the vertex does not correspond to any vertex in the graph, then
 * this change is equivalent to an identity change.
 *
 * @param <V> The type of the affected vertex or vertices
 * @param <L> The type of the vertex labels
 */
public class RemoveVertexChange<V extends Labeled<L>, L> extends VertexChange<V, L> {
	public RemoveVertexChange(V vertex) {
		super(vertex);
	}

	/**
	 * {@inheritDoc} Applies this change by removing the specified vertex (if any) from the
	 * provided graph.
	 * @param graph {@inheritDoc }
	 */
	@Override
	public void apply(LabeledDigraph<V, L> graph) {
		// Goes by label, so any vertex object with the same label is removed, together with its
		// incident edges.
		graph.removeVertexByLabel(getVertex().getLabel());
	}

	@Override
	public String toString() {
		return String.format("RemoveVertexLabeledDigraphChange[Vertex=%s]", getVertexLabel());
	}

}
