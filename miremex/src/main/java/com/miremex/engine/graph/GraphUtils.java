/*
 * Helpers for paths given as lists of vertices.
 */
package com.miremex.engine.graph;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class GraphUtils {

    private GraphUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Walks two iterators, the second one step ahead, and finds an edge in either direction
     * between each pair of neighbours: [a, b, c] gives [a–b, b–c]. A missing edge adds null, and a
     * list of fewer than two vertices gives an empty list.
     */
    public static List<Edge> getPathEdges(List<Vertex> path) {
        List<Edge> edges = new LinkedList<Edge>();
        if (path == null) {
            return edges;
        }
        Iterator<Vertex> itrSourceVertex = path.iterator();
        Iterator<Vertex> itrTergetVertex = path.iterator();
        if (!itrTergetVertex.hasNext()) {
            return edges;
        }
        itrTergetVertex.next();
        while (itrTergetVertex.hasNext()) {
            edges.add(itrSourceVertex.next().findEdge(itrTergetVertex.next(), false));
        }
        return edges;
    }
}
