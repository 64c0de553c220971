/*
 * Turns a triangle navigation mesh into a finer graph for path finding. build walks every mesh
 * vertex and calls connectSides three times, rotating the roles so each side is once the opposite
 * side. getSideVertices places four graph vertices along each side that no obstacle blocks, and
 * caches them. The adjacent triangle's side gets the same vertices in reversed order, so both
 * triangles link through the same points. connectVertices tags each edge with the target's side in
 * the current triangle.
 */
package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Obstacle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavMeshGraphBuilder {

    /**
     * Width in meters that both flanking sides must exceed before the far-left vertex of one is
     * linked straight to the far-right vertex of the other.
     */
    private static final double WIDE_PASSAGE_WIDTH = 10;
    /**
     * Distance in meters from each end of a side to its outermost graph vertex.
     */
    private double endInset = 0.5;

    /**
     * Exists only during build: it is handed to the graph at the end and then cleared, so
     * getSideVertices depends on build having set it.
     */
    private Map<NavMeshPolygonSide, List<NavMeshGraphVertex>> sideVertexCache;

    public NavMeshGraph build(NavMesh navMesh) {
        sideVertexCache = new HashMap<>();
        NavMeshGraph graph = new NavMeshGraph(navMesh);
        for(NavMeshVertex vertex : navMesh.getVertices()) {
            List<NavMeshPolygonSide> sides = vertex.getSides();
            // Every mesh vertex must have exactly three sides; any other count stops the build
            // with an unchecked exception.
            if (sides.size() != 3) {
                throw new RuntimeException();
            }

            // Across the three calls, each side is the opposite side once, with the other two as
            // left and right.
            NavMeshPolygonSide opposite = sides.get(0);
            NavMeshPolygonSide left = sides.get(2);
            NavMeshPolygonSide right = sides.get(1);
            connectSides(graph, opposite, left, right);
            connectSides(graph, right, opposite, left);
            connectSides(graph, left, right, opposite);
        }
        graph.putSideVertices(sideVertexCache);
        sideVertexCache = null;
        return graph;
    }

    private void connectSides(NavMeshGraph graph, NavMeshPolygonSide opposite, NavMeshPolygonSide left, NavMeshPolygonSide right) {
        // Looking from the vertex site.

        List<NavMeshGraphVertex> oppositeVertices = getSideVertices(graph, opposite);
        List<NavMeshGraphVertex> leftVertices = getSideVertices(graph, left);
        List<NavMeshGraphVertex> rightVertices = getSideVertices(graph, right);
        NavMeshVertex vertex = opposite.getOrigin();

        // When the opposite side is blocked, left and right are linked in both directions, pairing
        // left 0 with right 2 and left 1 with right 3. If only one of them is open, nothing is
        // added.
        if (oppositeVertices.isEmpty()) {   // Opposite side cut by obstacle
            if(!leftVertices.isEmpty() && !rightVertices.isEmpty()) {
                connectVertices(graph, leftVertices.get(0), rightVertices.get(2), vertex);
                connectVertices(graph, rightVertices.get(2), leftVertices.get(0), vertex);
                connectVertices(graph, leftVertices.get(1), rightVertices.get(3), vertex);
                connectVertices(graph, rightVertices.get(3), leftVertices.get(1), vertex);

                if(!leftVertices.isEmpty() && !rightVertices.isEmpty() &&
                        left.getWidth(AgentConstants.METER) > WIDE_PASSAGE_WIDTH && right.getWidth(AgentConstants.METER) > WIDE_PASSAGE_WIDTH) {
                    connectVertices(graph, leftVertices.get(0), rightVertices.get(3), vertex);
                    connectVertices(graph, rightVertices.get(3), leftVertices.get(0), vertex);
                }
            }
        } else {
            // The wide diagonal is added first; the links below then run only from the opposite
            // side's vertices toward each open flanking side.
            if(!leftVertices.isEmpty() && !rightVertices.isEmpty() &&
                    left.getWidth(AgentConstants.METER) > WIDE_PASSAGE_WIDTH && right.getWidth(AgentConstants.METER) > WIDE_PASSAGE_WIDTH) {
                connectVertices(graph, leftVertices.get(0), rightVertices.get(3), vertex);
                connectVertices(graph, rightVertices.get(3), leftVertices.get(0), vertex);
            }

            // The reverse direction comes from the rotation in which this left side is itself the
            // opposite side.
            if (!leftVertices.isEmpty()) {
                connectVertices(graph, oppositeVertices.get(3), leftVertices.get(0), vertex);

                connectVertices(graph, oppositeVertices.get(1), leftVertices.get(1), vertex);
                connectVertices(graph, oppositeVertices.get(1), leftVertices.get(2), vertex);

                connectVertices(graph, oppositeVertices.get(2), leftVertices.get(1), vertex);
                connectVertices(graph, oppositeVertices.get(2), leftVertices.get(2), vertex);
            }

            // Mirrors the left case: opposite 0 goes to right 3, and the inner vertices link to
            // the inner vertices.
            if (!rightVertices.isEmpty()) {
                connectVertices(graph, oppositeVertices.get(0), rightVertices.get(3), vertex);

                connectVertices(graph, oppositeVertices.get(1), rightVertices.get(1), vertex);
                connectVertices(graph, oppositeVertices.get(1), rightVertices.get(2), vertex);

                connectVertices(graph, oppositeVertices.get(2), rightVertices.get(1), vertex);
                connectVertices(graph, oppositeVertices.get(2), rightVertices.get(2), vertex);
            }
        }
    }

    /**
     * Finds the target's side within the triangle origin and records the edge against that side.
     */
    private NavMeshGraphEdge connectVertices(NavMeshGraph graph, NavMeshGraphVertex source, NavMeshGraphVertex target, NavMeshVertex origin) {
        NavMeshPolygonSide side = target.getSide(origin);
        return graph.addEdge(source, target, side, origin);
    }

    private List<NavMeshGraphVertex> getSideVertices(NavMeshGraph graph, NavMeshPolygonSide side) {
        // A side constrained by an Obstacle gets no graph vertices. The empty list is returned
        // before the cache is read and is never cached.
        if (side.getConstraint() != null &&
                !(side.getConstraint().findUserObjects(Obstacle.class).isEmpty())) {
            return Collections.emptyList();
        }

        List<NavMeshGraphVertex> sideVertices = sideVertexCache.get(side);
        if (sideVertices != null) {
            return sideVertices;
        }

        NavMeshPolygonSide neighbor = side.getNeighbourSide();

        sideVertices = new ArrayList<>();
        sideVertexCache.put(side, sideVertices);
        List<NavMeshPolygonSide> sides = new ArrayList<>(2);
        sides.add(side);
        if(neighbor != null) {
            sides.add(neighbor);
        }

        // Four points are placed, offset from each end by endInset and by a third of the width.
        // For a 12 m side the offsets are 0.5 and 3.96 from the left, then 3.96 and 0.5 from the
        // right. So index 0 is nearest the left end and index 3 nearest the right.
        double width = side.getWidth(AgentConstants.METER);
        Point v1 = side.getLeft(endInset, AgentConstants.METER, null);
        Point v2 = side.getLeft(width * 0.33, AgentConstants.METER, null);
        Point v3 = side.getRight(width * 0.33, AgentConstants.METER, null);
        Point v4 = side.getRight(endInset, AgentConstants.METER, null);

        NavMeshGraphVertex vertex1 = graph.addVertex(v1, sides);
        NavMeshGraphVertex vertex2 = graph.addVertex(v2, sides);
        NavMeshGraphVertex vertex3 = graph.addVertex(v3, sides);
        NavMeshGraphVertex vertex4 = graph.addVertex(v4, sides);

        sideVertices.add(vertex1);
        sideVertices.add(vertex2);
        sideVertices.add(vertex3);
        sideVertices.add(vertex4);

        // The neighbour sees the shared edge from the other direction, so it caches a reversed
        // copy: index 0 here is index 3 there.
        if(neighbor != null) {
            List<NavMeshGraphVertex> neighborVertices = new ArrayList<>(sideVertices);
            Collections.reverse(neighborVertices);
            sideVertexCache.put(neighbor, neighborVertices);
        }

        return sideVertices;
    }

}
