/*
 * Static helpers that place agents on markup and measure along it, with meters as the unit for
 * offsets and lengths. Location objects are dispatched on getType() and cast to the concrete class
 * for that type, so a type value and its class must always match. A snap request resolves any
 * location to a point, then snapToRelatedNetworks searches each related network through
 * findNearestNetworkLocation and keeps the closest hit. Path-chain helpers follow paired ports
 * from one path's end to the next path, and the crane helpers give each bridge its own span along
 * the runway.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.NetworkPortImpl;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.libraries.modules.core.CoreMarkupUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
final class MarkupUtils {

    private MarkupUtils() {}

    static Position choosePosition(Node node, Position rotation) {
        // Default number of candidate positions when the node does not choose by attractors; an
        // area node in attractor mode instead draws among its attractors, one index per attractor.
        int count = 100;
        if (node instanceof AreaNode && ((AreaNode) node).getPositionChoiceMode() == AgentConstants.POSITION_CHOICE_BY_ATTRACTORS)
            count = ((AreaNode) node).getAttractors().size();
        return choosePositionOfCount(node, count, rotation);
    }

    static Position choosePositionOfCount(Node node, int count, Position rotation) {
        // The index is drawn from the node's own space random source, so it falls in 0..count-1
        // and feeds getPositionAtIndex with the same count.
        int idx = node.getSpace().uniform_discr(count);
        return getPositionAtIndex(node, idx, count, rotation);
    }

    static Position getPositionAtIndex(Node node, int idx, int count, Position rotation) {
        return node.getPosition(idx, count, rotation);
    }

    static boolean isAgentAllowedInArea(AreaNode node, Agent agent) {
        // True when the agent's runtime class is the restricted class or any subclass of it.
        return node.getRestrictedAgentClass().isAssignableFrom(agent.getClass());
    }

    /**
     * Returns the first station, in the conveyor's station order, whose span contains the offset,
     * or null if none does.
     */
    static ConveyorStation<?> getStationAtOffset(ConveyorPath<?> path, double offset) {
        for (ConveyorStation<?> s : path.getStations()) {
            double sOffset = s.getOffset(AgentConstants.METER);
            double sLength = s.getLength(AgentConstants.METER);
            // A station's offset marks the end of its span and its length extends backwards, so a
            // station at 10 m with length 2 m covers 8..10 m, both ends included.
            if (offset <= sOffset &&
                offset >= sOffset - sLength)
                return s;
        }
        return null;
    }

    /**
     * Sums path lengths in the given units; an empty collection gives 0.0.
     */
    static double getTotalLength(Collection<? extends Path> paths, LengthUnits lengthUnits) {
        double res = 0.0;
        for (Path p : paths) {
            res += p.length(lengthUnits);
        }
        return res;
    }

    /**
     * Picks the most specific location in this order: conveyor item offset, then network, then
     * level, then the agent's space.
     */
    static ILocation getLocationOfAgent(Agent agent) {
        final MaterialItemExtension itemExt = agent.tryExt(MaterialItemExtension.class);
        if (itemExt != null) {
            final ConveyorItem itemEntry = itemExt.getConveyorItem();
            if (itemEntry != null) {
                // Conveyor item offsets are kept in nanometers and converted here so the location
                // holds the offset in meters.
                return new LocationConveyorOffset(itemEntry.getConveyor(), MHLUtils.fromNanometers(itemEntry.getCurrentOffset()));
            }
        }
        if (agent.getNetwork() != null) {
            return new LocationXYZ(agent.getNetwork(), agent.getXYZ());
        }
        if (agent.getLevel() != null) {
            return new LocationXYZ(agent.getLevel(), agent.getXYZ());
        }
        return new LocationXYZ(agent.getSpace(), agent.getXYZ());
    }

    /**
     * Every location type handled here yields a point; offsets are read as meters and any other
     * type, such as LOCATION_AGENT, ends in the exception below.
     */
    static Point getLocationPoint(ILocation location) {
        switch (location.getType()) {
            case LOCATION_CONVEYOR_OFFSET: {
                LocationConveyorOffset locConvOffset = (LocationConveyorOffset)location;
                return CoreMarkupUtils.getPositionAtOffset(locConvOffset.getConveyor(), locConvOffset.getOffset(), AgentConstants.METER);
            }
            case LOCATION_CONVEYOR_CUSTOM_STATION: {
                LocationConveyorCustomStation locConvCustomStation = (LocationConveyorCustomStation) location;
                return locConvCustomStation.getCustomStation().getCenter();
            }
            case LOCATION_PATH_OFFSET: {
                LocationPathOffset locPathOffset = (LocationPathOffset)location;
                return CoreMarkupUtils.getPositionAtOffset(locPathOffset.getPath(), locPathOffset.getOffset(), AgentConstants.METER);
            }
            case LOCATION_NODE: {
                LocationNode locNode = (LocationNode) location;
                return locNode.getPoint();
            }
            case LOCATION_ATTRACTOR: {
                LocationAttractor locAttractor = (LocationAttractor) location;
                // The attractor's position is asked for with a null argument, the same call used
                // when snapping an attractor location.
                return locAttractor.getAttractor().getPosition(null);
            }
            case LOCATION_XYZ: {
                LocationXYZ locationXYZ = (LocationXYZ) location;
                return locationXYZ.getXYZ();
            }
            default:
                throw new RuntimeException("Unsupported location type: " + location.getType());
        }
    }

    /** Moves agent to a new location. Does not do any checks! */
    static void moveAgentToLocation(Agent agent, ILocation location) {
        switch (location.getType()) {
            case LOCATION_CONVEYOR_OFFSET: {
                LocationConveyorOffset locConvOffset = (LocationConveyorOffset) location;
                ConveyorPath<?> conveyor = locConvOffset.getConveyor();
                // The position from the conveyor carries rotation, so setPosition also orients the
                // agent along the conveyor.
                Position position = conveyor.getPositionAtOffset(locConvOffset.getOffset(), AgentConstants.METER, null);
                agent.setNetwork(null);
                agent.setPosition(position);
                break;
            }
            case LOCATION_CONVEYOR_CUSTOM_STATION: {
                LocationConveyorCustomStation locConvCustomStation = (LocationConveyorCustomStation) location;
                Point position = locConvCustomStation.getCustomStation().getCenter();
                agent.setNetwork(null);
                agent.setXYZ(position);
                break;
            }
            case LOCATION_PATH_OFFSET: {
                LocationPathOffset locPathOffset = (LocationPathOffset) location;
                Path path = locPathOffset.getPath();
                Position position = path.getPositionAtOffset(locPathOffset.getOffset(), AgentConstants.METER, null);
                agent.setNetwork(path.getNetwork());
                agent.setPosition(position);
                break;
            }
            case LOCATION_NODE: {
                LocationNode locNode = (LocationNode) location;
                Node node = locNode.getNode();
                Point position = locNode.getPoint();
                agent.setNetworkNode(node);
                // A point that is not a Position, or whose rotation is not finite, only moves the
                // agent; a finite rotation also orients it.
                if (!(position instanceof Position && Double.isFinite(((Position) position).getRotation())))
                    agent.setXYZ(position);
                else
                    agent.setPosition((Position)position);
                break;
            }
            case LOCATION_ATTRACTOR: {
                LocationAttractor locAttractor = (LocationAttractor) location;
                Attractor attr = locAttractor.getAttractor();
                // Only the network node is set; the agent's coordinates are not assigned in this
                // case.
                agent.setNetworkNode(attr);
                break;
            }
            case LOCATION_XYZ: {
                LocationXYZ locationXYZ = (LocationXYZ) location;
                // The network from the location may be null, which takes the agent off any network
                // before its coordinates are set.
                agent.setNetwork(locationXYZ.getNetwork());
                Level level = locationXYZ.getLevel();
                if (locationXYZ!= null)
                    agent.setLevel(level);
                agent.setXYZ(locationXYZ.getXYZ());
                break;
            }
            case LOCATION_AGENT: {
                LocationAgent locationAgent = (LocationAgent) location;
                final Point pos = locationAgent.getXYZ();
                agent.setNetwork(locationAgent.getNetwork());
                // Same rule as the node case: orientation is applied only when the point is a
                // Position with a finite rotation.
                if (!(pos instanceof Position && Double.isFinite(((Position) pos).getRotation())))
                    agent.setXYZ(pos);
                else
                    agent.setPosition((Position)pos);
                break;
            }
        }
    }

    /** Requires 2 parameters - location to snap to and network to snap to ({@code network}).
     */
    static ILocation snapToNetwork(Network network, ILocation location) {
        // Delegates with keepNode false, so a node location is always re-snapped rather than kept
        // as is.
        return snapToNetworkKeepNode(network, location, false);
    }

    /** Requires 3 parameters - location to snap to, network to snap to ({@code network}), and whether to keep node ({@code keepNode}).
     * @return snapped location, or {@code null} if nothing was found
     */
    static ILocation snapToNetworkKeepNode(Network network, ILocation location, boolean keepNode) {
        // First resolves the location to a plain point, much as getLocationPoint does, then
        // searches the related networks for the closest element to that point.
        Point point = null;
        switch (location.getType()) {
            case LOCATION_CONVEYOR_OFFSET: {
                LocationConveyorOffset locConvOffset = (LocationConveyorOffset) location;
                ConveyorPath<?> conveyor = locConvOffset.getConveyor();
                point = conveyor.getPositionAtOffset(locConvOffset.getOffset(), AgentConstants.METER, null);
                break;
            }
            case LOCATION_CONVEYOR_CUSTOM_STATION: {
                LocationConveyorCustomStation locConvCustomStation = (LocationConveyorCustomStation) location;
                point = locConvCustomStation.getCustomStation().getCenter();
                break;
            }
            case LOCATION_PATH_OFFSET: {
                LocationPathOffset locPathOffset = (LocationPathOffset) location;
                Path path = locPathOffset.getPath();
                point = path.getPointAtOffset(locPathOffset.getOffset(), AgentConstants.METER, null);
                break;
            }
            case LOCATION_NODE: {
                LocationNode locNode = (LocationNode) location;
                point = locNode.getPoint();
                break;
            }
            case LOCATION_ATTRACTOR: {
                LocationAttractor locAttractor = (LocationAttractor) location;
                Attractor attr = locAttractor.getAttractor();
                point = attr.getPosition(null);
                break;
            }
            case LOCATION_XYZ: {
                LocationXYZ locationXYZ = (LocationXYZ) location;
                point = locationXYZ.getXYZ();
                break;
            }
            default:
                // LOCATION_AGENT and any other type not listed above are rejected here.
                throw new RuntimeException(Messages.ErrorMessage.UNSUPPORTED.format("location type"));
        }
        return snapToRelatedNetworks(network, location, point, keepNode);
    }

    /**
     * @return snapped location, or {@code null} if nothing was found
     */
    private static ILocation snapToRelatedNetworks(Network network, ILocation location, Point pos, boolean keepNode) {
        // Only related networks that are Network instances are searched; since they are collected
        // into a Set, the order in which they are tried is not fixed.
        Set<INetwork<?, ?>> relatedNetworks = ((INetwork<?, ?>) network).getRelatedNetworks().stream().filter(n -> n instanceof Network).collect(Collectors.toSet());
        ILocation locMin = null;
        double distSqMin = Double.POSITIVE_INFINITY;
        // Keeps the candidate with the smallest squared distance to pos; a later candidate
        // replaces it only when strictly closer, so the first one found wins a tie.
        for (INetwork net : relatedNetworks) {
            Point point = new Point();
            // Networks in a different space from the location are skipped, so if none share its
            // space the result is null.
            if (net.getSpace() != location.getSpace()) {
                continue;
            }
            ILocation snappedLoc = null;
            // With keepNode set and the location already a node of this network, a clone of it is
            // kept and its own point is used for the distance.
            if (keepNode && location instanceof LocationNode && ((LocationNode) location).getNode().getNetwork() == net) {
                snappedLoc = ((LocationNode) location).clone();
                point = ((LocationNode) snappedLoc).getPoint();
            } else {
                // The nearest point found is written into point, which then supplies the distance
                // below.
                snappedLoc = findNearestNetworkLocation(net, pos, point);
            }
            if (snappedLoc != null) {
                double distSq = point.distanceSq(pos);
                if (distSqMin > distSq) {
                    distSqMin = distSq;
                    locMin = snappedLoc;
                }
            }
        }
        return locMin;
    }

    /**
     * posMin is an output argument: the nearest point on the element is written into it, and
     * callers read it after the call.
     */
    private static ILocation findNearestNetworkLocation(INetwork<?, ?> network, Point pos, Point posMin) {
        if (posMin == null)
            posMin = new Point();
        INetworkMarkupElement element = network.getNearestNetworkElement(pos, posMin);
        if (element == null)
            return null;
        if (element instanceof Path) {
            Path path = (Path) element;
            // For a path, the nearest point is converted into its offset in meters from the start
            // of the path.
            double pathOffset = CoreMarkupUtils.getOffsetOfPoint((IPath) path, posMin, AgentConstants.METER);
            ILocation pathOffsetLocation = new LocationPathOffset(path, pathOffset, null);
            return pathOffsetLocation;
        } else if (element instanceof Node) {
            Node node = (Node) element;
            // For a node, the nearest point becomes a Position so the location carries a point
            // usable for orientation.
            Position orientedPos = new Position(posMin);
            ILocation nodeLocation = new LocationNode(node, orientedPos);
            return nodeLocation;
        } else
            throw new RuntimeException(Messages.ErrorMessage.UNSUPPORTED.format("network element"));
    }

    /**
     * Collects the chain of paths connected one after another through paired ports,
     * starting from the given path in the given direction.
     * @param path
     * @return list containing the connected paths and their directions.
     */
    static List<Pair<Path, PathMovementDirection>> collectConnectedPaths(Path path, PathMovementDirection direction) {
        // The starting path is not put in the list; each entry is the next path reached and the
        // direction to travel it.
        List<Pair<Path, PathMovementDirection>> list = new LinkedList<>();
        Pair<Path, PathMovementDirection> pair = new Pair<>(path, direction);
        while (pair != null) {
            pair = getNextConnectedPath(pair.getFirst(), pair.getSecond());
            if (pair == null)
                break;
            final Path pairPath = pair.getFirst();
            // Stops on a cycle, either back at the start or at a path already listed; for paths A,
            // B, C joined in a ring, starting at A gives [B, C].
            if (pair.getFirst() == path || list.stream().anyMatch(p -> p.getFirst() == pairPath))
                break;
            list.add(pair);
        }
        return list;
    }

    /**
     * @return connected path and direction, or {@code null} if such path doesn't exist
     */
    static Pair<Path, PathMovementDirection> getNextConnectedPath(Path path, PathMovementDirection direction) {
        Node node = null;
        // Moving forward leaves the path at its target and moving backward at its source.
        switch (direction) {
        case FORWARD:
            node = path.getTarget();
            break;
        case BACKWARD:
            node = path.getSource();
            break;
        }
        if (node instanceof NetworkPortImpl) {
            MarkupPort port = ((NetworkPortImpl) node).getPairedPort();
            if (port instanceof NetworkPortImpl) {
                NetworkPortImpl pairedPort = ((NetworkPortImpl) port);
                // Only an unambiguous link is followed: the paired port must have exactly one
                // connected path, and that path must differ from the current one.
                if (pairedPort.getConnectionsCount() == 1) {
                    Path connectedPath = pairedPort.getConnection(0);
                    if (connectedPath != path) {
                        // If the connected path starts at the paired port it is entered forward,
                        // otherwise it is entered backward from its target.
                        PathMovementDirection connectedPathDirection = connectedPath.getSource() == port
                                ? PathMovementDirection.FORWARD : PathMovementDirection.BACKWARD;
                        return new Pair<Path, PathMovementDirection>(connectedPath, connectedPathDirection);
                    }
                }
            }
        }
        return null;
    }

    /**
     * In provided path finds the first arc segment between startOffset and startOffset + innerOffset
     * (path considered to be traversed in forward direction)
     * @return pair of the arc and the distance from startOffset to the arc start (not negative), or {@code null}
     */
    static Pair<MarkupSegmentArc, Double> getSegmentArcAtOffset(Path path, double startOffset, double innerOffset) {
        // Factor turning one space length unit into meters; segment lengths are multiplied by it
        // so all offsets below are in meters.
        double toMeters = path.getSpace().toLengthUnits(1.0, AgentConstants.METER);
        double segmentStart = 0.0;
        double offset = 0.0;
        double endOffset = startOffset + innerOffset;
        Iterator<MarkupSegment> it = path.iterator();
        MarkupSegment segment = null;
        // Advances until the current segment ends past startOffset; segmentStart is then that
        // segment's start and offset its end, or the last segment when startOffset lies beyond the
        // path.
        while (offset <= startOffset && it.hasNext()) {
            segment = it.next();
            segmentStart = offset;
            offset = offset + segment.length() * toMeters;
        }
        // An empty path has no segments, so there is nothing to search.
        if (segment == null)
            return null;
        // Scans forward from the segment holding startOffset while segment starts do not pass
        // endOffset; for a 5 m line then a 3 m arc, startOffset 2 and innerOffset 4 return the arc
        // with distance 3.
        while (segmentStart <= endOffset) {
            if (segment instanceof MarkupSegmentArc) {
                double diff = segmentStart - startOffset;
                // An arc that begins before startOffset already contains it, so the distance is
                // clamped to zero.
                if (diff < 0)
                    diff = 0;
                return new Pair<>((MarkupSegmentArc) segment, diff);
            } else {
                segmentStart = offset;
                if (it.hasNext()) {
                    segment = it.next();
                    offset = offset + segment.length() * toMeters;
                } else
                    return null;
            }
        }
        return null;
    }

    static boolean isInBridgeRange(OverheadCrane crane, int bridgeNum, double x) {
        // Bounds are inclusive, so x exactly at either end of the bridge's span counts as in
        // range.
        if (x >= getBridgeStart(crane, bridgeNum) && x <= getBridgeEnd(crane, bridgeNum))
            return true;
        return false;
    }

    /**
     * Bridge n starts after n bridge widths plus safety gaps; with width 4 m and gap 1 m, bridge 2
     * starts at 10 m.
     */
    static double getBridgeStart(OverheadCrane crane, int bridgeNum) {
        return bridgeNum * (crane.getBridgeWidth(AgentConstants.METER) + crane.getSafetyGap(AgentConstants.METER));
    }

    /**
     * Room is kept at the far end for the bridges after this one; with a 50 m runway, 3 bridges,
     * width 4 m and gap 1 m, the spans are 0..40, 5..45 and 10..50 m.
     */
    static double getBridgeEnd(OverheadCrane crane, int bridgeNum) {
        return crane.getRunwayLength(AgentConstants.METER)
                - (crane.getBridges().size() - 1 - bridgeNum) * (crane.getBridgeWidth(AgentConstants.METER) + crane.getSafetyGap(AgentConstants.METER));
     }
}
