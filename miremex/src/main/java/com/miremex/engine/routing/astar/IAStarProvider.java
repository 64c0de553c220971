/*
 * Gives AStar graph access and costs: outgoing edges, the vertices across an edge, and edge, turn
 * and heuristic scores. The default filter checks let a null predicate accept everything.
 */
package com.miremex.engine.routing.astar;

import java.util.List;
import java.util.function.Predicate;

public interface IAStarProvider {

    /**
     * A null filter keeps every edge; otherwise the edge is skipped when the predicate rejects it.
     */
    default boolean skipEdge(Object e, final Predicate<Object> f){
        if(f != null){
            return !f.test(e);
        }
        return false;
    }

    default boolean skipVertex(Object v, final Predicate<Object> f){
        if(f != null){
            return !f.test(v);
        }
        return false;
    }

    List<Object> getOutgoingEdges(Object vertex, Object prevEdge);

    List<Object> getOppositeVertices(Object edge, Object currentVertex);

    double getEdgeScore(Object edge, Object sourceVertex, Object targetVertex);

    /**
     * Receives both the edge arriving at the vertex and the edge leaving it, so it can price
     * turns. At the search start, the arriving edge is null.
     */
    double getVertexScore(Object vertex, Object enteringEdge, Object leavingEdge);

    /**
     * AStar adds this only to the heap ordering score, never to the stored path cost.
     */
    double getHeuristicScore(Object vertex, Object targetVertex);

}
