package com.zentaria.dbutil.graph.directed;

import java.util.Objects;

/**
 * A directed edge has an origin (from) and a target (to) vertex. It can be queried in O(1) whether an edge is part of
 * the set of edges of a {@link com.zentaria.dbutil.graph.EdgeStore}.
 * 
 * @see com.zentaria.dbutil.graph.EdgeStore
 *
 * @param <V>
 *            The type of the vertices in the graph.
 */
public class Edge<V> {

	private final V from;

	private final V to;

	/**
	 * Both endpoints must be non-null. Instances are created only through of().
	 */
	private Edge(V from, V to) {
		Objects.requireNonNull(from, "fromVertex");
		Objects.requireNonNull(to, "toVertex");
		this.from = from;
		this.to = to;
	}

	/**
	 * Returns the origin vertex.
	 */
	public V getFrom() {
		return from;
	}

	/**
	 * Returns the target vertex.
	 */
	public V getTo() {
		return to;
	}

	@Override
	public int hashCode() {
		// Uses both endpoints in order, so a→b and b→a are different edges. Equal endpoints give
		// equal edges, which is what the stores rely on.
		return Objects.hash(from, to);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Because of erasure, this test ignores the vertex type.
		if (!(o instanceof Edge)) {
			return false;
		}
		Edge<?> e = (Edge<?>) o;
		return Objects.equals(from, e.from) && Objects.equals(to, e.to);
	}

	@Override
	public String toString() {
		return String.format("[From=%s, To=%s]", from, to);
	}

	public static <V> Edge<V> of(V from, V to) {
		return new Edge<>(from, to);
	}
}
