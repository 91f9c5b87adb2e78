package com.zentaria.dbutil.graph.directed.labeled;

import java.util.Objects;

/**
 * The immutable edge type corresponding to the {@link LabeledDigraph} type that enforces
 * vertices as having unique labels. An edge instance is a connection between two vertices
 * identified by their respective labels.
 *
 * @param <L> The type of the labels
 */
public class LabeledEdge<L> {
	private final L fromLabel;
	private final L toLabel;

	/**
	 * Both labels are required to be non-null (NullPointerException otherwise), so equals and
	 * hashCode never see null labels.
	 */
	private LabeledEdge(L fromLabel, L toLabel) {
		Objects.requireNonNull(fromLabel, "fromVertexLabel");
		Objects.requireNonNull(toLabel, "toVertexLabel");
		this.fromLabel = fromLabel;
		this.toLabel = toLabel;
	}

	/**
	 * The label of the starting vertex.
	 */
	public L getFromLabel() {
		return fromLabel;
	}

	/**
	 * The label of the ending vertex.
	 */
	public L getToLabel() {
		return toLabel;
	}

	@Override
	public int hashCode() {
		// Value-based like equals, so a freshly created edge finds an equal stored edge in a
		// HashSet.
		return Objects.hash(fromLabel, toLabel);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof LabeledEdge)) {
			return false;
		}

		LabeledEdge<?> other = (LabeledEdge<?>)obj;
		if (!Objects.equals(this.fromLabel, other.fromLabel)) {
			return false;
		}
		if (!Objects.equals(this.toLabel, other.toLabel)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return String.format("[From=%s, To=%s]", fromLabel, toLabel);
	}

	/**
	 * Returns a new immutable LabeledEdge formed by the given pair of labels.
	 * @param <L> Type of labels
	 * @param fromLabel The label of the starting vertex
	 * @param toLabel The label of the ending vertex
	 * @return A new immutable LabeledEdge instance
	 */
	public static <L> LabeledEdge<L> create(L fromLabel, L toLabel) {
		return new LabeledEdge<>(fromLabel, toLabel);
	}

}
