package com.zentaria.dbutil.graph.labeled;

import com.zentaria.dbutil.graph.VertexSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A LabelVertexSet is a VertexSet that stores vertices by their labels. Vertices can be retrieved by using their label.
 * 
 * @see VertexSet
 *
 * @param <V>
 *            The type of the vertices in the graph.
 * @param <L>
 *            The type of the label of the vertices in the graph.
 */
public class LabelVertexSet<V extends Labeled<L>, L> implements VertexSet<V> {

	/**
	 * At most one vertex per label; an equal label blocks a second vertex.
	 */
	private final Map<L, V> verticesByLabel = new HashMap<>();

	public LabelVertexSet() {
	}

	public LabelVertexSet(LabelVertexSet<V, L> other) {
		verticesByLabel.putAll(other.verticesByLabel);
	}

	@Override
	public boolean containsVertex(V vertex) {
		// The label alone is not enough: the vertex stored under it must also equal this vertex.
		return containsLabel(vertex.getLabel()) && verticesByLabel.get(vertex.getLabel()).equals(vertex);
	}

	public boolean containsLabel(L label) {
		return verticesByLabel.containsKey(label);
	}

	@Override
	public Set<V> getVertices() {
		// A snapshot copy; later changes to this set do not show in it.
		return Collections.unmodifiableSet(new HashSet<>(verticesByLabel.values()));
	}

	public V getVertex(L label) {
		return verticesByLabel.get(label);
	}

	@Override
	public boolean addVertex(V vertex) {
		// Returns false and keeps the stored vertex when the label is already taken, even by a
		// different vertex.
		return verticesByLabel.putIfAbsent(vertex.getLabel(), vertex) == null;
	}

	public void replaceVertex(V vertex) {
		// Has no effect unless the label is already present.
		verticesByLabel.replace(vertex.getLabel(), vertex);
	}

	@Override
	public boolean removeVertex(V vertex) {
		return verticesByLabel.remove(vertex.getLabel(), vertex);
	}

	public void removeLabel(L label) {
		verticesByLabel.remove(label);
	}
}
