/*
 * Finds a cheapest route through a graph given only by three callbacks: the outgoing edges of a
 * vertex, the weight of an edge, and the vertex an edge leads to. findRoute turns the via groups
 * and the targets into an ordered list of goal sets. search runs one Dijkstra pass per goal set,
 * seeding each pass with the goals the previous pass reached, along with their costs and parent
 * chains. buildRoute walks the final chain back to a source.
 */
package com.miremex.libraries.road;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;

public class GraphRouteFinder<V, E> implements Serializable {

    private final Function<V, Collection<E>> successors;
    private final Function<E, Double> weights;
    private final Function<E, V> edgeTarget;
    private static final long serialVersionUID = 1L;

    public GraphRouteFinder(Function<V, Collection<E>> successors, Function<E, Double> weights, Function<E, V> edgeTarget) {
        this.successors = successors;
        this.weights = weights;
        this.edgeTarget = edgeTarget;
    }

    /**
     * Computes route(s) between source and target
     *
     * @param sources source locations
     * @param targets destination locations
     * @param vias    list of via locations for sub-routes, no via for single routes
     * @param noEntry locations that cannot be entered
     * @param noRoute locations that the search may reach but not expand from
     * @return route from source to target via optional intermediate locations
     */
    public Route findRoute(Collection<V> sources, Collection<V> targets, List<? extends Collection<V>> vias, Set<V> noEntry, Set<V> noRoute) {
        // Only the endpoints must be non-empty; vias, noEntry and noRoute may be null and are
        // replaced by empty collections.
        if (sources == null || sources.isEmpty() || targets == null || targets.isEmpty()) {
            throw new RuntimeException("Source and target locations cannot be empty");
        }
        if (vias == null) {
            vias = new ArrayList<>();
        }

        // prepare goal nodes for sub-routes
        List<HashSet<V>> goals = new ArrayList<>(1 + vias.size());
        // Empty via groups are dropped so they cannot form a stage that never finishes; each group
        // is copied because search removes vertices from goal sets as it reaches them.
        vias.stream().filter(v -> !v.isEmpty()).map(HashSet::new).forEach(goals::add);
        goals.add(new HashSet<>(targets));

        if (noEntry == null) noEntry = new HashSet<>();
        if (noRoute == null) noRoute = new HashSet<>();
        return search(sources, goals.iterator(), noEntry, noRoute);
    }

    private Route<V, E> search(Collection<V> sources, Iterator<HashSet<V>> goals, Set<V> noEntry, Set<V> noRoute) {
        Map<V, SearchNode> start = new HashMap<>();
        // Sources start at cost zero with no parent; this map then holds the cheapest known node
        // per vertex during a pass.
        for (V s : sources) start.put(s, new SearchNode(s));

        boolean hasMore = true;
        // A pass that reaches none of its goals leaves next empty, which ends the loop with null.
        while (hasMore && !start.isEmpty()) {
            Set<V> targets = goals.next();
            hasMore = goals.hasNext();

            // A vertex may sit in the queue several times; the closed check below skips all but
            // its cheapest copy.
            Queue<SearchNode> open = new PriorityQueue<>(start.values());
            Set<V> closed = new HashSet<>();
            Map<V, SearchNode> next = new HashMap<>();

            while (!open.isEmpty()) {
                SearchNode n = open.poll();
                if (!closed.add(n.vertex)) {
                    // we already know cheaper path
                    continue;
                }
                // A goal is taken when first closed, so at its cheapest cost. For vias [{B}] and
                // targets {C}, pass one stops on closing B, and pass two starts from B at B's cost
                // and returns when C closes.
                if (targets.remove(n.vertex)) {
                    if (!hasMore) {
                        return buildRoute(n);
                    }
                    next.put(n.vertex, n);
                    if (targets.isEmpty()) {
                        break;
                    }
                }
                // A goal in noRoute still counts as reached, but no edges are followed from it.
                if (noRoute.contains(n.vertex)) {
                    // it is not possible to expand from it
                    continue;
                }

                for (E e : successors.apply(n.vertex)) {
                    V s = edgeTarget.apply(e);
                    // noEntry vertices are never queued, although a source in noEntry still starts
                    // the search.
                    if (!noEntry.contains(s) && !closed.contains(s)) {
                        double cost = n.cost + weights.apply(e);
                        SearchNode sn = start.get(s);
                        // Ties keep the earlier node; because closed vertices are never reopened,
                        // costs are cheapest only for non-negative weights.
                        if (sn == null || sn.cost > cost) {
                            // found a cheaper path to s than the known one
                            start.put(s, sn = new SearchNode(s, cost, e, n));
                            open.add(sn);
                        }
                    }
                }
            }
            // Reached goals keep their cost and parent, so the final weight and route span every
            // stage.
            start = next;
        }
        return null;
    }

    /**
     * Counts parents to size both lists with nulls, then fills them from the end. For A→B→C, count
     * is 2: C goes to vertices[2], B→C to edges[1], B to vertices[1], A→B to edges[0], A to
     * vertices[0], then count −1 returns.
     */
    private Route<V, E> buildRoute(GraphRouteFinder<V, E>.SearchNode n) {
        int count = 0;
        List<E> edges = new ArrayList<>();
        List<V> vertices = new ArrayList<>();
        vertices.add(null);
        for (SearchNode p = n.parent; p != null; p = p.parent) {
            count++;
            vertices.add(null);
            edges.add(null);
        }
        double w = n.cost;
        while (true) {
            vertices.set(count, n.vertex);
            if (--count < 0) {
                return new Route<>(vertices, edges, w);
            }
            edges.set(count, n.edge);
            n = n.parent;
        }
    }

    /**
     * Ordered by cost alone for the priority queue; edge and parent are null for sources.
     */
    private class SearchNode implements Comparable {
        final V vertex;
        final double cost;
        final E edge;
        final SearchNode parent;

        SearchNode(V vertex, double cost, E edge, SearchNode parent) {
            this.vertex = vertex;
            this.cost = cost;
            this.edge = edge;
            this.parent = parent;
        }

        SearchNode(V vertex) {
            this(vertex, 0, null, null);
        }

        public int compareCost(GraphRouteFinder<V, E>.SearchNode o) {
            return Double.compare(cost, o.cost);
        }

        @Override
        public int compareTo(Object o) {
            return compareCost((SearchNode) o);
        }
    }

    /**
     * vertices has one more element than edges, and edges[i] leads from vertices[i] to
     * vertices[i+1].
     */
    public static class Route<V, E> {
        public final List<V> vertices;
        public final List<E> edges;
        public final double weight;

        private Route(List<V> vertices, List<E> edges, double weight) {
            this.vertices = vertices;
            this.edges = edges;
            this.weight = weight;
        }
    }
}
