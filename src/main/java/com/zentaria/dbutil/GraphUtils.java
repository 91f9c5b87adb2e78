/*
 * Generic breadth-first and depth-first algorithms over a Graph whose edges are read through
 * getOutgoingEdges/getIncomingEdges and getToVertex/getFromVertex. The ascending flag picks the
 * direction: true follows outgoing edges to their targets, false follows incoming edges back to
 * their sources. traverse delegates to traverseEdges, which uses getNeighborEdges for optional
 * ordering; findBetweenVertices builds on traverse, while topologicalSort works on a children
 * function instead of a Graph. Each call keeps its own visited sets, so no state is shared between
 * calls.
 */
package com.zentaria.dbutil;

import com.zentaria.dbutil.graph.Graph;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GraphUtils
{
   /**
    * Both vertices are added before addEdge runs, so the edge's two ends exist in the graph when
    * it is created.
    */
   public static <V, E> void connect(Graph<V, E> graph, V vertex1, V vertex2)
   {
      graph.addVertex(vertex1);
      graph.addVertex(vertex2);
      graph.addEdge(vertex1, vertex2);
   }

   /**
    * Intersects the set of vertices reachable from 'from' (plus 'from') with the set reachable
    * from 'to' (plus 'to'), then drops every common vertex that is a direct neighbour of another
    * common vertex. For ascending edges from -> c, to -> c, c -> d: both sets contain c and d, d
    * is c's child so it is excluded, and the result is {c}.
    */
   public static <V, E> Set<V> findBetweenVertices(Graph<V, E> graph, V from, V to, boolean ascending)
   {
      Set<V> parents = new HashSet<>();
      traverse(graph, from, parents::add, ascending);
      parents.add(from);

      Set<V> children = new HashSet<>();
      traverse(graph, to, children::add, ascending);
      children.add(to);

      // Find parents and children matching.
      Set<V> between = new HashSet<>(parents);
      between.retainAll(children);

      // Exclude vertices that have matching children, e.g. x -> a, y -> a, x -> y, x -> b, y -> b, k > a, k > b, a > .., b > ..:
      // Exclude 'a' and 'b' vertices, but include 'k'.
      Set<V> excluded = new HashSet<>();
      for (V match: between)
      {
         // Only direct neighbours of each match are checked; that is enough because anything
         // reachable from a common vertex is itself common, so every deeper common vertex is the
         // direct child of some common vertex.
         for (E edge : (ascending) ? graph.getOutgoingEdges(match) : graph.getIncomingEdges(match))
         {
            V child = (ascending) ? graph.getToVertex(edge) : graph.getFromVertex(edge);
            if (between.contains(child))
               excluded.add(child);
         }
      }

      Set<V> matches = new HashSet<>(between);
      matches.removeAll(excluded);
      return matches;
   }

   /**
    * Returns the given vertices together with all vertices reachable from them.
    */
   public static <V, E> Set<V> findReachable(Graph<V, E> graph, Collection<V> vertices, boolean ascending)
   {
      // Seeding the result with the start vertices returns them even if they have no edges; each
      // start still gets its own breadth-first pass, but vertices already in the set, including
      // ones found from earlier starts, are not queued again.
      Set<V> reachable = new HashSet<>(vertices);
      vertices.forEach(vertex -> {
         Queue<V> queue = new ArrayDeque<>();
         queue.add(vertex);
         while (!queue.isEmpty())
         {
            V parent = queue.poll();
            for (E edge : (ascending) ? graph.getOutgoingEdges(parent) : graph.getIncomingEdges(parent))
            {
               V child = (ascending) ? graph.getToVertex(edge) : graph.getFromVertex(edge);
               if (reachable.add(child))
                  queue.add(child);
            }
         }
      });
      return reachable;
   }

   /**
    * Performs breadth-first traversal.
    */
   public static <V, E> void traverse(Graph<V, E> graph, V vertex, Consumer<V> accept, boolean ascending)
   {
      // Passes no ignore callback and no edge order, so each vertex is reported once, via the
      // first edge that reaches it.
      traverseEdges(graph, vertex, (V v, E e) -> accept.accept(v), null, ascending, null);
   }

   public static <V, E> void traverseEdges(Graph<V, E> graph, V vertex, BiConsumer<V, E> accept, BiConsumer<V, E> ignore, boolean ascending, Comparator<E> order)
   {
      // The start vertex is marked visited up front, so it is never passed to accept, even when a
      // cycle leads back to it.
      Set<V> visited = new HashSet<>();
      visited.add(vertex);

      Queue<V> queue = new ArrayDeque<>();
      queue.add(vertex);

      while (!queue.isEmpty())
      {
         V parent = queue.poll();
         for (E edge : getNeighborEdges(graph, parent, ascending, order))
         {
            V child = (ascending) ? graph.getToVertex(edge) : graph.getFromVertex(edge);
            // Set.add returns false for an already visited vertex; such edges are passed to ignore
            // when one is given, and otherwise dropped.
            boolean isNew = visited.add(child);

            // First time child is discovered, add to the queue.
            if (isNew)
            {
               queue.add(child);
               accept.accept(child, edge);
            }
            else if (ignore != null)
               ignore.accept(child, edge);
         }
      }
   }

   /**
    * Without a comparator the graph's own collection is returned; with one, a sorted copy is
    * returned, so discovery order, and thus which edge first reaches a vertex, follows the
    * comparator.
    */
   private static <V, E> Collection<E> getNeighborEdges(Graph<V, E> graph, V vertex, boolean ascending, Comparator<E> order)
   {
      Collection<E> edges = (ascending) ? graph.getOutgoingEdges(vertex) : graph.getIncomingEdges(vertex);

      if (order == null)
         return edges;
      else
      {
         List<E> ordered = edges.stream().collect(Collectors.toList());
         Collections.sort(ordered, order);
         return ordered;
      }
   }

   /**
    * Depth-first ordering in which accept receives a vertex only after all its children, so
    * children come before parents: for a -> b -> c starting at a, the order is c, b, a. Start
    * vertices already reached from an earlier start are skipped.
    */
   public static <V> void topologicalSort(Collection<V> from, Function<V, Collection<V>> children, Consumer<V> accept)
   {
      Collection<V> discovered = new HashSet<>();
      Collection<V> finished = new HashSet<>();

      for (V vertex : from)
      {
         if (!discovered.contains(vertex))
            visitTopological(vertex, children, accept, discovered, finished);
      }
   }

   private static <V> void visitTopological(V vertex, Function<V, Collection<V>> children, Consumer<V> accept, Collection<V> discovered, Collection<V> finished)
   {
      discovered.add(vertex);
      for (V child : children.apply(vertex))
      {
         // A child that is discovered but not yet finished is still on the recursion stack, which
         // means a back edge and so a cycle; a finished child is a shared descendant and is
         // skipped without error.
         if (!discovered.contains(child))
            visitTopological(child, children, accept, discovered, finished);
         else
         {
            // Detect cycle.
            if (!finished.contains(child))
               throw new IllegalArgumentException("Cycle detected: " + vertex + " has back edge to " + child);
         }
      }

      finished.add(vertex);
      accept.accept(vertex);
   }
}
