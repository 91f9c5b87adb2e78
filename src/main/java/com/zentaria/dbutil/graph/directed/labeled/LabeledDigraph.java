package com.zentaria.dbutil.graph.directed.labeled;

import com.zentaria.dbutil.graph.EdgeStore;
import com.zentaria.dbutil.graph.VertexSet;
import com.zentaria.dbutil.graph.directed.AbstractGraph;
import com.zentaria.dbutil.graph.labeled.LabelVertexSet;
import com.zentaria.dbutil.graph.labeled.Labeled;

/**
 * A directed graph where the vertices are uniquely labeled and where edges are specified using
 * the labels of the starting and ending vertices. The use of {@link Labeled} vertices allows fast
 * lookup of vertices using the label.
 *
 * @param <V> The type of the vertices
 * @param <L> The type of the labels
 */
public class LabeledDigraph<V extends Labeled<L>, L> extends AbstractGraph<V, LabeledEdge<L>> {
	/**
	 * Vertex lookup by label goes through this set; the edge set refers to vertices only by their
	 * labels.
	 */
	private final LabelVertexSet<V, L> vertexSet;
	/**
	 * Edges hold labels only, so replacing a vertex object with the same label leaves its edges
	 * attached.
	 */
	private final LabeledEdgeSet<V, L> edgeSet;

	public LabeledDigraph() {
		vertexSet = new LabelVertexSet<>();
		edgeSet = new LabeledEdgeSet<>();
	}

	/**
	 * The edge indexes get fresh sets. The edges themselves are immutable, so both graphs can
	 * share them.
	 */
	public LabeledDigraph(LabeledDigraph<V, L> graph) {
		vertexSet = new LabelVertexSet<>(graph.vertexSet);
		edgeSet = new LabeledEdgeSet<>(graph.edgeSet);
	}

	@Override
	protected final VertexSet<V> getVertexSet() {
		return vertexSet;
	}

	@Override
	protected final EdgeStore<V, LabeledEdge<L>> getEdgeSet() {
		return this.edgeSet;
	}

	/**
	 * Resolves the edge's label against the current vertex set, so the result follows any
	 * replaceVertexByLabel. It is null when the label is absent.
	 */
	@Override
	public final V getToVertex(LabeledEdge<L> edge) {
		return vertexSet.getVertex(edge.getToLabel());
	}

	@Override
	public final V getFromVertex(LabeledEdge<L> edge) {
		return vertexSet.getVertex(edge.getFromLabel());
	}

	/* ----------------------------------------------------------------- */
	/* -- Vertex-related methods --------------------------------------- */
	/* ----------------------------------------------------------------- */

	/**
	 * Checks whether the given label is found amongst the vertices of this graph.
	 * @param label The label to check for
	 * @return {@code true} iff the label is found amongst the vertices of this graph
	 */
	public final boolean hasLabeledVertex(L label) {
		return vertexSet.containsLabel(label);
	}

	/**
	 * Returns the vertex of this graph corresponding to the given label, if any.
	 * Use {@link #hasLabeledVertex(java.lang.Object)} to check for the containment
	 * of any specific label.
	 * @param label The label of the vertex in question
	 * @return The vertex with the label specified or {@code null}
	 */
	public final V getVertexByLabel(L label) {
		return vertexSet.getVertex(label);
	}

	/**
	 * Replaces the vertex having the same label as the provided vertex with the provided vertex
	 * instance.
	 * @param vertex The vertex to insert into the graph (replacing any existing vertex with
	 * the same label)
	 * @throws IllegalArgumentException if the label of the vertex is not amongst the vertices
	 * of the graph
	 */
	public final void replaceVertexByLabel(V vertex) {
		// Checked first, so an unknown label throws before the vertex set is touched.
		checkLabelExistence(vertex.getLabel());

		vertexSet.replaceVertex(vertex);
	}

	/**
	 * Removes the vertex corresponding to the given label. If any edges are associated to the
	 * vertex they are also removed.
	 * @param label The label identifying the vertex to remove
	 */
	public final void removeVertexByLabel(L label) {
		// Edges are dropped before the vertex, so no remaining edge names a label the vertex set
		// no longer holds.
		edgeSet.removeEdgesOfLabel(label);
		vertexSet.removeLabel(label);
	}

	/* ----------------------------------------------------------------- */
	/* -- Edge-related methods ----------------------------------------- */
	/* ----------------------------------------------------------------- */

	/**
	 * Checks whether the vertices corresponding to the given labels are connected by an edge.
	 * The test will return {@code false} if either or both labels are not found amongst the
	 * vertices of this graph.
	 * @param fromLabel The label of the starting vertex
	 * @param toLabel The label of the ending vertex
	 * @return {@code true} iff the two identified vertices of this graph are connected
	 * by an edge directed from the {@code fromLabel} to the {@code toLabel}
	 */
	public final boolean hasLabeledEdge(L fromLabel, L toLabel) {
		// No label check here: unknown labels just give false, unlike add and remove.
		return edgeSet.hasEdgeByLabels(fromLabel, toLabel);
	}

	/**
	 * Creates an edge incident on the two vertices identified by the given labels.
	 * @param fromLabel The label of the starting vertex
	 * @param toLabel The label of the ending vertex
	 * @return The edge added or {@code null} if the edge already existed
	 * @throws IllegalArgumentException if either label is not amongst the vertices of
	 * the graph
	 */
	public final LabeledEdge<L> addEdgeByLabels(L fromLabel, L toLabel) {
		// Both endpoints are validated before any change, so a failing call leaves the edge set
		// unchanged.
		checkLabelExistence(fromLabel);
		checkLabelExistence(toLabel);

		return edgeSet.addEdgeByLabels(fromLabel, toLabel);
	}

	/**
	 * Removes the edge incident on the two vertices identified by the given labels, if any.
	 * @param fromLabel The label of the starting vertex
	 * @param toLabel The label of the ending vertex
	 * @return The edge removed or {@code null} if there was no edge directed from the
	 * vertex identified by {@code fromLabel} to the one identified by {@code toLabel}
	 * @throws IllegalArgumentException if either label is not amongst the vertices of
	 * the graph
	 */
	public final LabeledEdge<L> removeEdgeByLabels(L fromLabel, L toLabel) {
		// Unlike the edge set's own method, an unknown endpoint throws here rather than returning
		// null.
		checkLabelExistence(fromLabel);
		checkLabelExistence(toLabel);

		return edgeSet.removeEdgeByLabels(fromLabel, toLabel);
	}

	/**
	 * Verifies that the given label exists in the vertex set.
	 * @param label label to verify
	 */
	private void checkLabelExistence(L label) {
		// This check is what makes addEdgeByLabels, removeEdgeByLabels and replaceVertexByLabel
		// throw IllegalArgumentException.
		if (!vertexSet.containsLabel(label)) {
			throw new IllegalArgumentException(
				"Internal error. The provided label does not exist in this graph. Label: " + label);
		}
	}

}
