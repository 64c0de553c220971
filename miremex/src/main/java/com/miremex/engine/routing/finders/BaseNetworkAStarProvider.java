/*
 * Adapts the node/path network to A* by listing outgoing edges and neighbour vertices and by
 * scoring edges and vertices, with INode as vertices and IPath as edges. A null edge stands for a
 * jump from a network port to its compatible paired port: getOutgoingEdges lists it and
 * getOppositeVertices expands it into the ports. Paths score their length in meters and lift jumps
 * score the floor elevation difference. Lift-related ports add 1, and nodes score the transfer
 * distance between the arriving and leaving paths, or the distance to a free source or target
 * point at the ends. The heuristic here returns 0, so the search orders vertices by accumulated
 * score alone.
 */
package com.miremex.engine.routing.finders;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.NetworkPort;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

// Handles source & target vertices specifically
public abstract class BaseNetworkAStarProvider implements IAStarProvider {
    /**
     * While true, every port tied to a lift adds a fixed cost of 1 in getPortScore.
     */
    private static final boolean liftCostEnabled = true;

    /**
     * These are set once by the constructor and read only in getVertexScore, to add distance to a
     * free point at the first or last vertex.
     */
    protected final Object sourceVertex;
    protected final Point sourcePos;  // can be null
    protected final Object targetVertex;
    protected final Point targetPos;  // can be null

    BaseNetworkAStarProvider(Object sourceVertex, Point sourcePos, Object targetVertex, Point targetPos) {
        this.sourceVertex = sourceVertex;
        this.sourcePos = sourcePos;
        this.targetVertex = targetVertex;
        this.targetPos = targetPos;
    }

    /**
     * Vertices that are not INode are never skipped.
     */
    @Override
    public boolean skipVertex(Object vertex, Predicate<Object> vertexFilter) {
        // the filter is applied to nodes only
        if (vertex instanceof INode<?, ?> && IAStarProvider.super.skipVertex(vertex, vertexFilter)) {
            return true;
        }

        return false;
    }

    /**
     * Edges that are not IPath, including the null port-jump edge, are never skipped.
     */
    @Override
    public boolean skipEdge(Object edge, Predicate<Object> edgeFilter) {
        // the filter is applied to paths only
        if (edge instanceof IPath<?> && IAStarProvider.super.skipEdge(edge, edgeFilter)) {
            return true;
        }

        return false;
    }

    @Override
    public List<Object> getOutgoingEdges(Object vertex, Object inEdge) {
        // Rejects vertices or edges of incompatible types before the vertex is cast to INode.
        if (vertex != null && !isCompatibleVertex(vertex) || inEdge != null && !isCompatibleEdge(inEdge)) {
            throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", vertex, inEdge));
        }

        INode<?, ?> node = (INode<?, ?>) vertex;
        List<Object> result = new ArrayList<>(node.getConnectionsCount());

        for (int i = 0; i < node.getConnectionsCount(); i++) {
            IPath<?> path = node.getConnection(i);
            // Only paths that can be travelled away from this node are listed: bidirectional ones,
            // or one-way paths whose source is this node.
            if (path.isBidirectional() || path.getSource() == vertex) {
                result.add(path);
            }
        }

        if (vertex instanceof NetworkPort) {
            List<MarkupPort> pairedPorts = getPairedCompatiblePorts((NetworkPort) vertex);
            if (!pairedPorts.isEmpty()) {
                // A single null entry marks the port jump however many paired ports there are;
                // getOppositeVertices turns it into the ports themselves.
                result.add(null);
            }
        }

        return result;
    }

    @Override
    public List<Object> getOppositeVertices(Object vertex, Object outEdge) {
        List<Object> result = new ArrayList<>(2);
        // A null edge from a port yields its compatible paired ports. A path yields its other end
        // only when it can be travelled from this vertex. Anything else gives an empty list.
        if (outEdge == null && vertex instanceof NetworkPort) {
            result.addAll(getPairedCompatiblePorts((NetworkPort) vertex));
        }

        if (outEdge != null) {
            IPath<?> path = (IPath<?>) outEdge;
            if (path.isBidirectional() || path.getSource() == vertex) {
                INode<?, ?> oppositeNode = (INode<?, ?>) ((IPath) outEdge).getOtherNode((INode) vertex);
                if (oppositeNode != null) {
                    result.add(oppositeNode);
                }
            }
        }

        return result;
    }

    @Override
    public double getEdgeScore(Object edge, Object source, Object target) {
        if (edge != null && !isCompatibleEdge(edge) || source != null && !isCompatibleVertex(source) || target != null && !isCompatibleVertex(target)) {
            throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", edge, source, target));
        }

        // A null edge is valid only between two network ports. It costs the lift floor distance
        // when both paired ports are lift ports, and 0 otherwise.
        if (edge == null) {
            if (source instanceof NetworkPort && target instanceof NetworkPort) {
                MarkupPort sourcePairedObject = ((MarkupPort) source).getPairedPort();
                MarkupPort targetPairedObject = ((MarkupPort) target).getPairedPort();

                if (sourcePairedObject instanceof LiftPortImpl && targetPairedObject instanceof LiftPortImpl) {
                    return getLiftFloorDistance((LiftPortImpl) sourcePairedObject, (LiftPortImpl) targetPairedObject);
                }

                return 0;
            }

            throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", edge, source, target));
        }

        // Meters are used so that edge and vertex scores add up in one unit.
        return ((IPath<?>) edge).length(LengthUnits.METER);
    }

    private double getLiftFloorDistance(LiftPortImpl liftPort1, LiftPortImpl liftPort2) {
        Lift sourceLift = liftPort1.getLift();
        Lift targetLift = liftPort2.getLift();

        // Both lifts must share a main landing, or an exception is thrown. Floors at 3.5 and 10.5
        // m give a cost of 7.0.
        if (sourceLift.getMainLanding() != targetLift.getMainLanding()) {
            throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", liftPort1, liftPort2));
        }

        if (liftPort1 == liftPort2) return 0;

        double from = sourceLift.getFloorElevation(LengthUnits.METER);
        double to = targetLift.getFloorElevation(LengthUnits.METER);
        return Math.abs(to - from);
    }

    @Override
    public double getVertexScore(Object vertex, Object inEdge, Object outEdge) {
        if (vertex != null && !isCompatibleVertex(vertex) || inEdge != null && !isCompatibleEdge(inEdge) || outEdge != null && !isCompatibleEdge(outEdge)) {
            throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", vertex, inEdge, outEdge));
        }

        if (vertex instanceof NetworkPort) {
            return getPortScore((NetworkPort) vertex, inEdge, outEdge);
        }

        INode<?, ?> node = (INode<?, ?>) vertex;

        // At the first vertex, a cost is added only when it is the source with a free point. The
        // cost is the Point.distance from that point to the end of the leaving path that touches
        // this node, in meters. A leaving path that touches neither end adds 0.
        if (inEdge == null) {
            // manual source point specified & source node equals vertex being evaluated
            if (sourceVertex == vertex && sourcePos != null && outEdge != null) {
                IPath<?> path = (IPath<?>) outEdge;
                double manhattanDistance = 0;
                if (path.getSource() == vertex) {
                    manhattanDistance = sourcePos.distance(path.getStartPoint());
                } else {
                    if (path.getTarget() == vertex) {
                        manhattanDistance = sourcePos.distance(path.getEndPoint());
                    }
                }
                return node.getSpace().toLengthUnits(manhattanDistance, LengthUnits.METER);
            }

            // can't calc distance
            return 0;
        }

        // Mirrors the source case for the last vertex, using the target point and the arriving
        // path.
        if (outEdge == null) {
            // manual target point specified & destination node equals vertex being evaluated
            if (targetVertex == vertex && targetPos != null && inEdge != null) {
                IPath<?> path = (IPath<?>) inEdge;
                double manhattanDistance = 0;
                if (path.getSource() == vertex) {
                    manhattanDistance = targetPos.distance(path.getStartPoint());
                } else {
                    if (path.getTarget() == vertex) {
                        manhattanDistance = targetPos.distance(path.getEndPoint());
                    }
                }
                return node.getSpace().toLengthUnits(manhattanDistance, LengthUnits.METER);
            }

            // can't calc distance
            return 0;
        }

        // check that incoming & outgoing paths has this vertex
        boolean inEdgeFound = false;
        // Both edges must be connections of this node; otherwise an exception is thrown.
        boolean outEdgeFound = false;
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < node.getConnectionsCount(); i++) {
            IPath<?> p = node.getConnection(i);
            if (p == inEdge) inEdgeFound = true;
            if (p == outEdge) outEdgeFound = true;
        }

        if (inEdgeFound && outEdgeFound) {
            // Transfer distance between the two paths, converted from the space's units to meters.
            double offset = ((INode) node).getTransferDistance((IPath) inEdge, (IPath) outEdge);
            return node.getSpace().toLengthUnits(offset, LengthUnits.METER);
        }

        throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", vertex, inEdge, outEdge));
    }

    /**
     * Ports that are neither lift ports nor paired with one cost nothing. A lift-related port adds
     * 1 to the score, on top of any floor distance charged for the jump.
     */
    private double getPortScore(NetworkPort port, Object inEdge, Object outEdge) {
        // ports not related to a lift cost nothing
        if (!(port instanceof LiftPortImpl) && !(port.getPairedPort() instanceof LiftPortImpl)) {
            return 0;
        }

        if (!liftCostEnabled) {
            return 0;
        }

        return 1;
    }

    @Override
    public double getHeuristicScore(Object vertex1, Object vertex2) {
        // A zero heuristic never overestimates, so A* still returns a least-score route, exploring
        // the way Dijkstra's algorithm does.
        return 0;
    }

    protected boolean isCompatibleVertex(Object vertex) {
        return vertex instanceof INode<?, ?>;
    }

    protected boolean isCompatibleEdge(Object edge) {
        return edge instanceof IPath<?>;
    }

    /**
     * A paired port counts only if it is itself a compatible vertex, which is INode unless
     * isCompatibleVertex is overridden.
     */
    protected boolean isCompatiblePairedPort(MarkupPort port) {
        return isCompatibleVertex(port);
    }

    protected List<MarkupPort> getPairedCompatiblePorts(MarkupPort port) {
        MarkupPort paired = port.getPairedPort();
        // Returns at most one port. A null paired port fails the instanceof check and gives an
        // empty list.
        return isCompatiblePairedPort(paired) ? Collections.singletonList(paired) : Collections.emptyList();
    }
}
