package com.miremex.libraries.road;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.AbstractRoadConnectableElement;
import com.miremex.engine.markup.AbstractRoadMarkup;
import com.miremex.engine.markup.AbstractRoadSidePart;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadConnectionPoint;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Describes road route represented by the ordered collection of the roads and intersections that lie on the way to
 * destination point calculated from RouteRequest.
 */
public class Route implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * network is transient, so default serialization skips it. getLength(LengthUnits) needs it
     * restored after deserialization.
     */
    @MireMexCustomSerialization
    transient private RoadNetworkDescriptor network;
    private RouteRequest source;
    /**
     * Route data is built lazily. The lists below stay null until a getter or toString() triggers
     * compute(), which runs only once.
     */
    private boolean computed;
    private AbstractRoadMarkup origin;

    private List<Intersection> intersections;
    private List<Road> roads;
    private double length;
    /**
     * Every element in visiting order, side parts included; roads and intersections are its typed
     * subsets. Its last entry drives the duplicate check in addRoad.
     */
    private List<AbstractRoadMarkup> markups;


    /**
     * Instantiates new Route instance for the network with given request and origin.
     *
     * @param network road network descriptor
     * @param source  route request
     * @param origin   origin road element from which route starts
     */
    Route(RoadNetworkDescriptor network, RouteRequest source, AbstractRoadMarkup origin) {
        this.network = network;
        this.source = source;
        this.origin = origin;
    }

    /**
     * Returns immutable list of roads that the route from origin to destination point
     * contains in correct (sequential) order.
     *
     * @return route as the list of roads
     */
    public List<Road> getRoads() {
        ensureComputed();
        // These are unmodifiable views, not copies, so callers cannot change the route through
        // them.
        return Collections.<Road>unmodifiableList(roads);
    }

    /**
     * Returns immutable list of intersections that the route from origin to destination point contains in correct
     * (sequential) order.
     *
     * @return list of intersections
     */
    public List<Intersection> getIntersections() {
        ensureComputed();
        return Collections.unmodifiableList(intersections);
    }

    /**
     * Returns length of road axis in route in microscopic model units.
     *
     * @return length of road axis
     */
    public double getLength() {
        ensureComputed();
        return length;
    }

    /**
     * Returns length of road axis in route in requested {@code LengthUnits}.
     *
     * @param units needed length units
     * @return length of road axis
     */
    public double getLength(LengthUnits units) {
        return network.convertLength(getLength(), units);
    }

    /**
     * Order matters: origin side part first, then path nodes, then destination. Each road counts
     * once in full, and the end roads are trimmed to the side-part centers.
     */
    private void compute() {
        roads = new LinkedList<Road>();
        intersections = new LinkedList<Intersection>();
        markups = new LinkedList<>();

        // Only the part of the origin road beyond the side-part center counts. Example: on a road
        // of 100, a forward side part with offset 40 and length 10 has center 45, so it adds 55.
        if (origin != null && origin instanceof AbstractRoadSidePart) {
            AbstractRoadSidePart sp = (AbstractRoadSidePart) origin;
            markups.add(this.origin);
            addElement(sp.getRoad());
            if (sp.isOnForwardSide()) {
                length += (roadLength(sp.getRoad()) - sidePartCenter(sp));
            } else {
                length += sidePartCenter(sp);
            }

        }

        if (source.path != null) {
            List nodes = source.path.getNodes();
            List arcs = source.path.getArcs();
            // The last path node is left out; the destination is handled after the loop.
            for (int i = 0; i < nodes.size() - 1; i++) {
                Graph.Node n = (Graph.Node) nodes.get(i);
                LogicalRoadNode node = (LogicalRoadNode) n.getValue();
                if (node == null) {
                    continue;
                }
                List list = node.getLaneNodes();
                if (list == null || list.isEmpty()) {
                    continue;
                }
                // Only the first lane node's connection point identifies the element for this
                // node.
                LaneNode laneNode = (LaneNode) list.get(0);
                RoadConnectionPoint cp = laneNode.getConnectionPoint();
                if (cp == null) {
                    continue;
                }
                AbstractRoadConnectableElement e = cp.getOwner();
                boolean connected = addElement(e);
                if (e instanceof Road) {
                    Road r = (Road) e;
                    // A road that is already last in markups, such as the origin road, is not
                    // counted again.
                    if (connected) {
                        length += roadLength(r);
                    }
                } else if (e instanceof Intersection) {
                    // Intersection length comes from the arc leaving node i. With no such arc, the
                    // intersection stays listed but adds no length.
                    if (arcs.size() <= i) {
                        continue;
                    }
                    Intersection iss = (Intersection) e;
                    Graph.Arc a = (Graph.Arc) arcs.get(i);
                    NetworkArc narc = (NetworkArc) a.getValue();
                    length += averageArcLength(narc);
                }
            }
        }
        AbstractRoadSidePart sp = sidePartOf(source);
        if (sp != null) {
            // addElement returns false when this road is already last, meaning it was counted in
            // full. In that case the part beyond the destination center is subtracted instead of
            // adding the part before it. Example: origin center 20 and destination center 70 on a
            // forward road of 100 give 80 - 30 = 50.
            final boolean reversed = !addElement(sp.getRoad());
            markups.add(sp);
            if (reversed) {
                if (sp.isOnForwardSide()) {
                    length -= (roadLength(sp.getRoad()) - sidePartCenter(sp));
                } else {
                    length -= sidePartCenter(sp);
                }
            } else {
                // For a road added here, the forward side counts from the road start to the
                // center, and the backward side counts from the center to the road end.
                if (sp.isOnForwardSide()) {
                    length += sidePartCenter(sp);
                } else {
                    length += (roadLength(sp.getRoad()) - sidePartCenter(sp));
                }
            }

        } else if (source.destinationLane != null) {
            Road r = roadOf(source.destinationLane);
            if (r != null) {
                if (addRoad(r)) {
                    length += roadLength(r);
                }
            }
        }
    }

    /**
     * Ensures that the route has been computed.
     */
    private void ensureComputed() {
        if (!computed) {
            compute();
            computed = true;
        }
    }

    /**
     * Adds road object to the route if that was not previously added
     *
     * @param e road object to be added
     * @return {@code true} if object was added into route and {@code false} if it was already added
     */
    private boolean addElement(AbstractRoadConnectableElement e) {
        if (e instanceof Road) {
            return addRoad((Road) e);
        }
        if (e instanceof Intersection) {
            intersections.add((Intersection) e);
            markups.add(e);
            return true;
        }
        // Any other element type is ignored and reported as not added.
        return false;
    }

    /**
     * Returns null when the lane belongs to a markup other than a Road.
     */
    private Road roadOf(Lane l) {
        AbstractRoadMarkup m = l.getMarkup();
        if (m instanceof Road) {
            return (Road) m;
        }
        return null;
    }


    private boolean addRoad(Road r) {
        // Only the immediately preceding element is compared, so a road visited again later is
        // appended again.
        if (!markups.isEmpty() && markups.get(markups.size() - 1) == r) {
            return false;
        }
        //TODO add connection checks for both last road in route and incoming road?
        roads.add(r);
        markups.add(r);
        return true;
    }

    /**
     * Returns road side part from the route request.
     */
    private static AbstractRoadSidePart sidePartOf(RouteRequest r) {
        AbstractRoadSidePart sp = null;
        // The primary side target wins when both are set.
        if (r.primarySideTarget != null) {
            sp = r.primarySideTarget.getRoadSidePart();
        } else if (r.secondarySideTarget != null) {
            sp = r.secondarySideTarget.getSidePart();
        }
        return sp;
    }

    /**
     * Returns arc length as a double sum of lengths of all segments it is composed of.
     *
     * @param arcId arc to calculate length of
     * @return length of arc that calculated as a double sum of lengths of its segments
     */
    private static double segmentLength(ArcId arcId) {
        return arcId.getSegments()
                .stream()
                .mapToDouble(LineSegment::getLength)
                .sum();
    }

    /**
     * Returns the full length of the road at it axis
     *
     * @param r road to calculate length of
     * @return full length of the road along the axis
     */
    private static double roadLength(Road r) {
        return r.getAxisMarkupSegments()
                .stream()
                .mapToDouble(MarkupSegment::length)
                .sum();
    }

    /**
     * Returns the average length of the possible segment sequence that can be passed from start to end.
     *
     * @param narc possible sequence of segments to be passes from start to end
     * @return the average length of the segment sequence
     */
    private static double averageArcLength(NetworkArc narc) {
        // Mean over all variants; for example, variants of 10 and 14 give 12. With no variants the
        // result is 0.
        return narc.getVariants()
                .stream()
                .mapToDouble(p -> segmentLength(p))
                .average()
                .orElse(0);
    }

    /**
     * Returns offset of the center of side part along the road axis from the beginning of the road and taking into
     * account side part direction.
     *
     * @param sp side part the offset of the center point to be calculated for
     * @return offset of the center point from Road beginning along the road axis
     */
    private static double sidePartCenter(AbstractRoadSidePart sp) {
        // Forward parts extend toward the road end and backward ones toward the start. Example:
        // offset 40 and length 10 give 45 forward and 35 backward.
        double coef = sp.isOnForwardSide() ? 1.0 : -1.0;
        return sp.getOffset() + coef * sp.getLength() / 2;
    }

    /**
     * Description string for Route.
     */
    @Override
    public String toString() {
        // Forces computation, so printing a route costs the same as reading it.
        ensureComputed();        StringBuilder sb = new StringBuilder("ROUTE: ");
        if(markups.isEmpty()){
            sb.append("EMPTY");
        }
        markups.forEach(m->sb.append("\n\t").append(m.getName()));
        return sb.toString();
    }
}
