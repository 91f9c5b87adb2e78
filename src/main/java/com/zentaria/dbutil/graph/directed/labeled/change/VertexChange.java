package com.zentaria.dbutil.graph.directed.labeled.change;

import com.zentaria.dbutil.graph.labeled.Labeled;

import java.util.Objects;

/**
 * Abstract representation of any change made to a {@link Labeled vertex}, applicable
 * to a given {@link LabeledDigraph graph}.
 *
 * @param <V> The type of the vertices
 * @param <L> The type of the vertex labels
 */
public abstract class VertexChange<V extends Labeled<L>, L> implements Change<V, L> {
	private final V vertex;

	/**
	 * Every subclass thus has a non-null primary vertex. Further fields such as toVertex are not
	 * checked here.
	 */
	protected VertexChange(V vertex) {
		Objects.requireNonNull(vertex, "vertex");
		this.vertex = vertex;
	}

	/**
	 * Returns the vertex affected by this change.
	 */
	public final V getVertex() {
		return vertex;
	}

	/**
	 * Returns the label of the vertex affected by this change.
	 */
	protected final L getVertexLabel() {
		// Read from the vertex on each call. For edge changes this is the source label.
		return vertex.getLabel();
	}

}
