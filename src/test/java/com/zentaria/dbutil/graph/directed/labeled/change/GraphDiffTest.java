/*
 * Builds two small labeled digraphs, diffs them with GraphDiff under a version comparator, and
 * checks the resulting change graph. The tests cover the count of each change kind, the dependency
 * order between changes, filtered application and the merge of two consecutive diffs. Every test
 * patches its own copy of OLD, so the shared static graphs stay unchanged.
 */
package com.zentaria.dbutil.graph.directed.labeled.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.zentaria.dbutil.graph.FeatureComparator;
import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.labeled.Labeled;

class GraphDiffTest {

	/**
	 * Record equality covers both label and version, so a1 and a2 are different vertices even
	 * though they share the label a.
	 */
	record Node(String label, int version) implements Labeled<String> {
		@Override
		public String getLabel() {
			return label;
		}
	}

	/**
	 * When diffing OLD against NEW, a1 against a2 fails this check and lands in
	 * getReplaceVertices, while b1 and d1 pass it.
	 */
	private static final FeatureComparator<Node> SAME_VERSION = (left, right) -> left.version() == right.version();

	/** A graph from vertices such as "a1" (label a, version 1) and edges such as "ab". */
	private static LabeledDigraph<Node, String> graph(List<String> vertices, String... edges) {
		LabeledDigraph<Node, String> graph = new LabeledDigraph<>();
		// The first character is the label and the rest is the version, so "a12" becomes label a,
		// version 12; labels are therefore one character long.
		vertices.forEach(v -> graph.addVertex(new Node(v.substring(0, 1), Integer.parseInt(v.substring(1)))));
		for (String edge : edges) {
			// Edges are looked up by label, so they are added only after every vertex exists.
			graph.addEdgeByLabels(edge.substring(0, 1), edge.substring(1));
		}
		return graph;
	}

	private static void assertSameGraph(LabeledDigraph<Node, String> expected, LabeledDigraph<Node, String> actual) {
		assertEquals(Set.copyOf(expected.getVertices()), Set.copyOf(actual.getVertices()));
		assertEquals(Set.copyOf(expected.getEdges()), Set.copyOf(actual.getEdges()));
	}

	/**
	 * Against NEW, b and d are equal, c is removed, a goes from version 1 to 2 and e is new. Edges
	 * bc and cd go, be and ed come, and ab and ad stay, which gives the counts asserted below.
	 */
	private static final LabeledDigraph<Node, String> OLD = graph(List.of("a1", "b1", "c1", "d1"), "ab", "bc", "cd", "ad");
	private static final LabeledDigraph<Node, String> NEW = graph(List.of("a2", "b1", "d1", "e1"), "ab", "ad", "be", "ed");

	@Test
	void diffOfOldAndNewTurnsACopyOfOldIntoNew() {
		GraphDiff<Node, String> diff = GraphDiff.diff(SAME_VERSION, OLD, NEW);
		assertEquals(1, diff.getAddVertices().size());
		assertEquals(new Node("c", 1), diff.getRemoveVertices().iterator().next().getVertex());
		assertEquals(new Node("a", 2), diff.getReplaceVertices().iterator().next().getVertex());
		assertEquals(2, diff.getAddEdges().size());
		assertEquals(2, diff.getRemoveEdges().size());

		LabeledDigraph<Node, String> patched = new LabeledDigraph<>(OLD);
		diff.getChangeGraph().applyAll(patched);
		assertSameGraph(NEW, patched);
		// OLD still has four vertices, so only the copy was patched.
		assertEquals(4, OLD.getVertices().size());
	}

	@Test
	void dependenciesOrderTheChanges() {
		GraphDiff<Node, String> diff = GraphDiff.diff(SAME_VERSION, OLD, NEW);
		ChangeGraph<Node, String> changes = diff.getChangeGraph();
		AddVertexChange<Node, String> addE = diff.getAddVertices().iterator().next();
		assertEquals(Set.copyOf(diff.getAddEdges()), Set.copyOf(changes.dependentsOf(addE)));
		for (AddEdgeChange<Node, String> addEdge : diff.getAddEdges()) {
			assertEquals(Set.of(addE), Set.copyOf(changes.dependenciesOf(addEdge)));
		}
		RemoveVertexChange<Node, String> removeC = diff.getRemoveVertices().iterator().next();
		// Removing c depends on first removing its two edges, bc and cd.
		assertEquals(Set.copyOf(diff.getRemoveEdges()), Set.copyOf(changes.dependenciesOf(removeC)));
		assertTrue(changes.dependenciesOf(addE).isEmpty());
	}

	@Test
	void applyFilteredSkipsRejectedChanges() {
		LabeledDigraph<Node, String> patched = new LabeledDigraph<>(OLD);
		GraphDiff.diff(SAME_VERSION, OLD, NEW).getChangeGraph()
				.applyFiltered(patched, change -> !(change instanceof RemoveVertexChange));
		LabeledDigraph<Node, String> expected = new LabeledDigraph<>(NEW);
		expected.addVertex(new Node("c", 1));
		assertSameGraph(expected, patched);
	}

	@Test
	void mergedDiffsApplyInOrder() {
		// middle already holds the removal of c and the new a, which leaves e and its edges to the
		// second diff.
		LabeledDigraph<Node, String> middle = graph(List.of("a2", "b1", "d1"), "ab", "ad");
		GraphDiff<Node, String> merged = GraphDiff.merge(GraphDiff.diff(SAME_VERSION, OLD, middle),
				GraphDiff.diff(SAME_VERSION, middle, NEW));
		LabeledDigraph<Node, String> patched = new LabeledDigraph<>(OLD);
		merged.getChangeGraph().applyAll(patched);
		assertSameGraph(NEW, patched);
	}
}
