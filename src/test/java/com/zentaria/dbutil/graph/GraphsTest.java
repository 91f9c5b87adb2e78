/*
 * Covers DirectedGraph edges, neighbour and ancestor queries, copies and vertex removal, and
 * LabeledDigraph lookups and replacements by label. It also covers the GraphUtils walks,
 * reachability, findBetweenVertices and topologicalSort. graph builds test graphs from two-letter
 * edge strings.
 */
package com.zentaria.dbutil.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.zentaria.dbutil.GraphUtils;
import com.zentaria.dbutil.graph.directed.DirectedGraph;
import com.zentaria.dbutil.graph.directed.Edge;
import com.zentaria.dbutil.graph.directed.labeled.LabeledDigraph;
import com.zentaria.dbutil.graph.directed.labeled.LabeledEdge;
import com.zentaria.dbutil.graph.labeled.Labeled;

class GraphsTest {

	/**
	 * weight lets a test tell apart two vertices that share a label.
	 */
	record Node(String label, int weight) implements Labeled<String> {
		@Override
		public String getLabel() {
			return label;
		}
	}

	/**
	 * In each string, the first character is the source and the rest is the target, so "ab" is
	 * a→b.
	 */
	private static DirectedGraph<String> graph(String... edges) {
		DirectedGraph<String> graph = new DirectedGraph<>();
		for (String edge : edges) {
			GraphUtils.connect(graph, edge.substring(0, 1), edge.substring(1));
		}
		return graph;
	}

	@Test
	void directedGraphEdgesNeighboursAndCopies() {
		DirectedGraph<String> graph = graph("ab", "bc", "ca", "cd");
		assertEquals(Set.of(Edge.of("a", "b"), Edge.of("b", "c"), Edge.of("c", "a"), Edge.of("c", "d")), Set.copyOf(graph.getEdges()));
		// getEdges for a vertex returns both incoming and outgoing edges. The cycle a→b→c→a puts a
		// among its own ancestors, and d has no descendants.
		assertEquals(Set.of(Edge.of("b", "c"), Edge.of("c", "a"), Edge.of("c", "d")), graph.getEdges("c"));
		assertEquals(Set.of("b"), graph.getPredecessors("c"));
		assertEquals(Set.of("a", "d"), graph.getSuccessors("c"));
		assertEquals(Set.of("a", "b", "c"), graph.getAncestors("a"));
		assertEquals(Set.of("a", "b", "c", "d"), graph.getDescendants("a"));
		assertEquals(Set.of(), graph.getDescendants("d"));

		// The copy is independent: edits to it leave graph with c→d and without e.
		DirectedGraph<String> copy = new DirectedGraph<>(graph);
		assertEquals(Edge.of("c", "d"), copy.removeEdge("c", "d"));
		assertNull(copy.removeEdge("c", "d"));
		copy.addVertex("e");
		copy.addEdge("d", "e");
		assertTrue(graph.hasEdge("c", "d"));
		assertFalse(graph.hasVertex("e"));
		assertEquals(Set.of("a", "b", "c"), copy.getDescendants("a"));

		// Removing c drops its edges, and any later use of c throws IllegalArgumentException.
		assertTrue(graph.removeVertex("c"));
		assertEquals(List.of(Edge.of("a", "b")), List.copyOf(graph.getEdges()));
		assertThrows(IllegalArgumentException.class, () -> graph.addEdge("a", "c"));
		assertThrows(IllegalArgumentException.class, () -> graph.getOutgoingEdges("c"));
	}

	@Test
	void labeledDigraphByLabel() {
		LabeledDigraph<Node, String> graph = new LabeledDigraph<>();
		graph.addVertex(new Node("a", 1));
		graph.addVertex(new Node("b", 1));
		graph.addVertex(new Node("c", 1));
		// A second vertex with label b is refused, and the first one with weight 1 is kept.
		assertFalse(graph.addVertex(new Node("b", 9)));
		LabeledEdge<String> ab = graph.addEdgeByLabels("a", "b");
		// Adding an edge that already exists returns null.
		assertNull(graph.addEdgeByLabels("a", "b"));
		graph.addEdgeByLabels("b", "c");
		assertTrue(graph.hasLabeledEdge("a", "b"));
		assertFalse(graph.hasLabeledEdge("a", "x"));
		assertEquals(1, graph.getVertexByLabel("b").weight());

		// Replacing the vertex keeps its edges, so ab now leads to the weight-5 node.
		graph.replaceVertexByLabel(new Node("b", 5));
		assertEquals(new Node("b", 5), graph.getToVertex(ab));
		assertEquals(Set.of(ab, LabeledEdge.create("b", "c")), Set.copyOf(graph.getEdges()));
		assertNull(graph.removeEdgeByLabels("a", "c"));

		// Removing b also removes both of its edges.
		graph.removeVertexByLabel("b");
		assertFalse(graph.hasLabeledVertex("b"));
		assertEquals(Set.of(), Set.copyOf(graph.getEdges()));
		assertThrows(IllegalArgumentException.class, () -> graph.addEdgeByLabels("a", "x"));
		assertThrows(IllegalArgumentException.class, () -> graph.removeEdgeByLabels("x", "a"));
		assertThrows(IllegalArgumentException.class, () -> graph.replaceVertexByLabel(new Node("x", 1)));
	}

	@Test
	void walksReachabilityAndOrder() {
		DirectedGraph<String> diamond = graph("ab", "ac", "bd", "cd");
		List<String> visited = new ArrayList<>();
		// With false the walk follows predecessors from d: b and c in either order, then a. The
		// start d is not reported before them.
		GraphUtils.traverse(diamond, "d", visited::add, false);
		assertEquals(Set.of("b", "c"), Set.copyOf(visited.subList(0, 2)));
		assertEquals("a", visited.get(2));

		List<Edge<String>> accepted = new ArrayList<>();
		List<Edge<String>> ignored = new ArrayList<>();
		GraphUtils.traverseEdges(diamond, "a", (v, e) -> accepted.add(e), (v, e) -> ignored.add(e), true,
				Comparator.comparing(Edge<String>::getTo).reversed());
		// Targets are visited in reverse order, so c comes before b. c→d is accepted, and when b
		// is reached, b→d leads to a vertex already seen and goes to ignored.
		assertEquals(List.of(Edge.of("a", "c"), Edge.of("a", "b"), Edge.of("c", "d")), accepted);
		assertEquals(List.of(Edge.of("b", "d")), ignored);

		// The start vertex is included: forward from b gives b and d, and backward from d gives
		// every vertex.
		assertEquals(Set.of("b", "d"), GraphUtils.findReachable(diamond, List.of("b"), true));
		assertEquals(Set.of("a", "b", "c", "d"), GraphUtils.findReachable(diamond, List.of("d"), false));

		// The example in findBetweenVertices' comment, with a and b leading on to m and n.
		DirectedGraph<String> example = graph("xa", "ya", "xy", "xb", "yb", "ka", "kb", "am", "bn");
		assertEquals(Set.of("y"), GraphUtils.findBetweenVertices(example, "x", "y", true));
		assertEquals(Set.of("a", "b"), GraphUtils.findBetweenVertices(example, "x", "k", true));
		assertEquals(Set.of("y", "k"), GraphUtils.findBetweenVertices(example, "a", "b", false));

		// The function maps each vertex to its successors. The sort emits each vertex once, d
		// first and a last.
		Map<String, List<String>> children = Map.of("a", List.of("b", "c"), "b", List.of("d"), "c", List.of("d"), "d", List.of());
		List<String> sorted = new ArrayList<>();
		GraphUtils.topologicalSort(List.of("a"), children::get, sorted::add);
		assertEquals("d", sorted.get(0));
		assertEquals("a", sorted.get(3));
		assertEquals(4, sorted.size());
		Map<String, List<String>> cycle = Map.of("a", List.of("b"), "b", List.of("a"));
		// The cycle a↔b makes the sort throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> GraphUtils.topologicalSort(List.of("a"), cycle::get, v -> {}));
	}
}
