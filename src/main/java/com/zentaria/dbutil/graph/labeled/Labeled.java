/*
 * Supplies the label under which LabelVertexSet stores and finds vertices.
 */
package com.zentaria.dbutil.graph.labeled;

public interface Labeled<L> {

	L getLabel();
}
