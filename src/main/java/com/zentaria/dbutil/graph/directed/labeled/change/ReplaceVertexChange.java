package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

/**
 * {@link Change} implementation representing the modification of the feature State of a vertex in a
 * {@link LabeledDigraph}. When applying the change, the vertex of the receiving graph having the
 * same label as this change's vertex is eliminated and replaced appropriately. If the vertex does
 * not correspond to any vertex in the graph, applying the change throws an
 * {@link IllegalArgumentException}.
 *
 * @param <V> The type of the affected vertex or vertices
 * @param <L> The type of the vertex labels
 */
public class ReplaceVertexChange<V extends Labeled<L>, L> extends VertexChange<V, L> {
	public ReplaceVertexChange(V vertex) {
		super(vertex);
	}

	/**
	 * {@inheritDoc } Applies this change by replacing the vertex in the receiving
	 * graph corresponding to this vertex' label with this vertex' State
	 * including all its features.
	 * @param graph {@inheritDoc }
	 */
	@Override
	public void apply(LabeledDigraph<V, L> graph) {
		// The graph checks the label first and throws IllegalArgumentException if it is absent.
		// Edges are kept, since they refer to the label and not the vertex object.
		graph.replaceVertexByLabel(getVertex());
	}

	@Override
	public String toString() {
		return String.format("ReplaceVertexLabeledDigraphChange[Vertex=%s]", getVertexLabel());
	}

}
