/*
 * Extends the base network A* provider so that conveyor spurs, the split and merge points along a
 * conveyor, act as search vertices beside conveyor nodes. A spur touches two edges: its own
 * conveyor, and a null edge that stands for the hop to its paired ports. getOutgoingEdges and
 * getSplitMergeOutgoingEdges decide which of these edges a spur may leave by. getOppositeVertices
 * and getSpurOppositeVertices list what lies across them, and getEdgeScore prices a conveyor
 * stretch by the gap between two offsets in meters. Spur vertices and null edges cost zero, so
 * only distance travelled along conveyors adds up.
 */
package com.miremex.engine.routing.finders;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ConveyorNetworkAStarProvider extends BaseNetworkAStarProvider {

    public ConveyorNetworkAStarProvider(Object startVertex, Point startPoint, Object endVertex, Point endPoint) {
        super(startVertex, startPoint, endVertex, endPoint);
    }

    @Override
    public boolean skipVertex(Object vertex, Predicate<Object> vertexFilter) {
        // Only ConveyorNode vertices are passed to the base filter check; spurs and any other
        // vertex are kept whatever the filter says.
        if ((vertex instanceof ConveyorNode) && super.skipVertex(vertex, vertexFilter)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean skipEdge(Object edge, Predicate<Object> edgeFilter) {
        // Likewise only ConveyorPath edges can be filtered out, so the null spur edge is never
        // skipped by this override.
        if ((edge instanceof ConveyorPath) && super.skipEdge(edge, edgeFilter)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCompatibleVertex(Object vertex) {
        // Spurs are accepted beside nodes so that a route can join or leave a conveyor part way
        // along its length.
        if (!(vertex instanceof ConveyorNode) && !(vertex instanceof ConveyorSpur)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isCompatibleEdge(Object edge) {
        return edge instanceof ConveyorPath;
    }

    @Override
    protected boolean isCompatiblePairedPort(MarkupPort port) {

        // Serves as the port predicate when a lift's ports are collected in
        // getPairedCompatiblePorts.
        if (!(port instanceof ConveyorPortImpl) && !(port instanceof ConveyorSpur)) {
            return false;
        }

        return true;
    }

    @Override
    protected List<MarkupPort> getPairedCompatiblePorts(MarkupPort port) {
        MarkupPort pairedPort = port.getPairedPort();

        // A port paired with a lift port reaches every compatible port of that lift, not just its
        // direct partner; removing the starting port keeps the search from stepping straight back
        // onto it.
        if (pairedPort instanceof LiftPortImpl) {
            List<MarkupPort> result = ((LiftPortImpl) pairedPort).getLift().collectAllPairedPorts(port2 -> isCompatiblePairedPort(port2));
            result.remove(port);
            return result;
        }

        return super.getPairedCompatiblePorts(port);
    }

    @Override
    public List<Object> getOutgoingEdges(Object vertex, Object cameFrom) {
        if (vertex instanceof ConveyorSpur) {
            return getSplitMergeOutgoingEdges((ConveyorSpur<?>) vertex, cameFrom);
        }

        return super.getOutgoingEdges(vertex, cameFrom);
    }

    /**
     * A null cameFrom is treated as arrival across the paired-port hop, so the spur may go on
     * along its conveyor only if it is a merge or its connected path is bidirectional. Arriving
     * along the conveyor, it may take the null hop only if it is a split or the connected path is
     * bidirectional. The list holds at most one edge, and an empty list ends the search at this
     * spur.
     */
    public List<Object> getSplitMergeOutgoingEdges(ConveyorSpur<?> port, Object cameFrom) {
        List<Object> result = new ArrayList<>(1);
        ConveyorPath<?> path = (ConveyorPath<?>) port.getConnectedPath();

        if (cameFrom == null) {
            if (port.isMerge() || path != null && path.isBidirectional()) {
                result.add(port.getConveyor());
            }
        }
        else if (port.getConveyor() == cameFrom) {
            if (port.isSplit() || path != null && path.isBidirectional()) {
                result.add(null);
            }
        }
        else {
            // A spur touches only its conveyor and the null hop, so any other cameFrom is rejected
            // as a caller error.
            throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", port, cameFrom));
        }

        return result;
    }

    @Override
    public List<Object> getOppositeVertices(Object vertex, Object edge) {
        if (vertex instanceof ConveyorSpur) {
            return getSpurOppositeVertices((ConveyorSpur<?>) vertex, edge);
        }

        List<Object> result = super.getOppositeVertices(vertex, edge);

        // A vertex reached along a conveyor also sees every spur on that conveyor, with no offset
        // or direction check at this point.
        if (edge instanceof ConveyorPath) {
            ConveyorPath<?> conveyor = (ConveyorPath<?>) edge;
            // Add all split and merge spurs.
            result.addAll(conveyor.getSpurs());
        }

        return result;
    }

    /**
     * Across the null edge a spur reaches its compatible paired ports. Along its own conveyor it
     * reaches the other spurs and the conveyor's target node, plus its source node when the
     * conveyor is bidirectional.
     */
    private List<Object> getSpurOppositeVertices(ConveyorSpur<?> vertex, Object edge) {
        List<Object> result = new ArrayList<>(2);
        ConveyorPath<?> path = (ConveyorPath<?>) vertex.getConnectedPath();
        if (edge == null) {
            // Mirrors the rule for leaving a spur by the null hop in getSplitMergeOutgoingEdges.
            if (vertex.isSplit() || (path != null && path.isBidirectional())) {
                // Vertices at other end of spur
                result.addAll(getPairedCompatiblePorts(vertex));
            }
        }
        else if (vertex.getConveyor() == edge) {
            if (vertex.isMerge() || (path != null && path.isBidirectional())) {
                // add one opposite vertex for each spur
                ConveyorPath<?> conveyor = vertex.getConveyor();
                for (ConveyorSpur<?> spur : conveyor.getSpurs()) {
                    // On a one-way conveyor only spurs at the same or a larger enter offset count,
                    // since travel runs from the source at offset 0 toward the target at full
                    // length. For example, from a spur at 4 m with others at 2 m and 7 m, only the
                    // 7 m spur is kept.
                    if (spur != vertex && (conveyor.isBidirectional() || spur.getItemEnterOffset(LengthUnits.METER) >= vertex.getItemEnterOffset(LengthUnits.METER))) {
                        result.add(spur);
                    }
                }

                if (conveyor.getTarget() != null) {
                    // add node at the end of conveyor
                    result.add(conveyor.getTarget());
                }

                if (conveyor.isBidirectional() && conveyor.getSource() != null) {
                    // add node at the start of a bidirectional conveyor
                    result.add(conveyor.getSource());
                }
            }
        }
        else {
            throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s}", vertex, edge));
        }

        return result;
    }

    @Override
    public double getEdgeScore(Object edge, Object vertex1, Object vertex2) {

        // Whenever a spur is an endpoint, the null hop is free and a conveyor stretch costs the
        // absolute gap between the two positions on it, with the source at 0 and the target at
        // full length.
        if (vertex1 instanceof ConveyorSpur || vertex2 instanceof ConveyorSpur) {
            if (edge == null) {
                return 0;
            }
            else if (!(edge instanceof ConveyorPath)) {
                throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", edge, vertex1, vertex2));
            }

            ConveyorPath<?> conveyor = (ConveyorPath<?>) edge;

            double offset1 = 0;
            double offset2 = 0;

            if (vertex1 instanceof ConveyorSpur) {
                ConveyorSpur<?> port1 = (ConveyorSpur<?>) vertex1;
                offset1 = port1.getItemEnterOffset(LengthUnits.METER);
            }
            else if (conveyor.getSource() == vertex1) {
                offset1 = 0;
            }
            else if (conveyor.isBidirectional() && conveyor.getTarget() == vertex1) {
                offset1 = conveyor.length(LengthUnits.METER);
            }
            else {
                throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", edge, vertex1, vertex2));
            }

            if (vertex2 instanceof ConveyorSpur) {
                ConveyorSpur<?> port2 = (ConveyorSpur<?>) vertex2;
                offset2 = port2.getItemEnterOffset(LengthUnits.METER);
            }
            else if (conveyor.getTarget() == vertex2) {
                offset2 = conveyor.length(LengthUnits.METER);
            }
            else if (conveyor.isBidirectional() && conveyor.getSource() == vertex2) {
                offset2 = 0;
            }
            else {
                throw new RuntimeException(String.format("Internal error: Incorrect argument {%s, %s, %s}", edge, vertex1, vertex2));
            }

            // The absolute value keeps backward travel positive: on a 10 m bidirectional conveyor,
            // going from the target to a spur at 3 m gives |3 - 10| = 7.
            return Math.abs(offset2 - offset1);
        }

        return super.getEdgeScore(edge, vertex1, vertex2);
    }

    @Override
    public double getVertexScore(Object vertex, Object cameFrom, Object targetEdge) {

        // Spurs add no vertex cost, because their distance is already counted in the conveyor edge
        // score.
        if (vertex instanceof ConveyorSpur) {
            return 0;
        }

        return super.getVertexScore(vertex, cameFrom, targetEdge);
    }
}
