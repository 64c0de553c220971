package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.AreaAccessRestrictionType;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.BoundingRectangle;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathConnector;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.routing.PathMovement;
import com.miremex.libraries.modules.core.CoreMath;
import com.miremex.libraries.modules.core.JTSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

/**
 * Provides the ability to pre-calculate level data structures.
 */
class LevelDataBuilder {
    /**
     * Default tolerances. boundingOffset, constraintOptimizerEps and constraintTolerance are in
     * pixels, per the setter docs. intersectionEps is compared with offsets in meters and is also
     * the point distance tolerance in isSamePoint. probeOffset is added to offsets in meters.
     */
    private final Level level;
    private double boundingOffset = 50;
    private boolean optimizeConstraints = true;
    private double constraintOptimizerEps = 1e-4;
    private double intersectionEps = 1e-4;
    private double constraintTolerance = 2;
    private double probeOffset = 0.1;
    private double extrapolationDistance = 0.5;

    LevelDataBuilder(Level level) {
        this.level = level;
    }

    Level getLevel() {
        return level;
    }

    /**
     * Sets the distance to extrude constraints outwards from the bounding rectangle of the level.
     * Too small value may result in the uncovered boundaries, while too large value may decrease
     * the routing performance. The default value is 50 pixels.
     *
     * @param distance The distance in the specified {@code units}
     * @param units    The units of {@code distance}
     * @return This builder object
     */
    public LevelDataBuilder setBoundingOffset(double distance, LengthUnits units) {
        // The distance is converted with the level's space scale when it is set, so the stored
        // boundingOffset is always in pixels.
        this.setBoundingOffset(toPixels(distance, units));
        return this;
    }

    /**
     * Sets the distance to extrude constraints outwards from the bounding rectangle of the level.
     * Too small value may result in the uncovered boundaries, while too large value may decrease
     * the routing performance. The default value is 50 pixels.
     *
     * @param bounds The distance to expand in pixels
     * @return This builder object
     */
    LevelDataBuilder setBoundingOffset(double bounds) {
        this.boundingOffset = bounds;
        return this;
    }

    /**
     * Sets the snapping tolerance to improve the topology of the free space constraints.
     * The default value is {0.0001 pixels}.
     *
     * @param eps The desired tolerance in pixels
     * @return This builder object
     */
    LevelDataBuilder setConstraintOptimizerEps(double eps) {
        this.constraintOptimizerEps = eps;
        return this;
    }

    /**
     * Sets the tolerance to ignore unnecessary points of the free space constraints
     * The default value is {2 pixels}.
     *
     * @param tolerance Tolerance in pixels
     * @return This builder object
     * @see ConstraintOptimizer
     */
    LevelDataBuilder setConstraintTolerance(double tolerance) {
        this.constraintTolerance = tolerance;
        return this;
    }

    /**
     * Enables/disables constraint optimization step.
     * <p>
     * The default value is {@code true}
     *
     * @param optimize {@code true} to enable optimization, {@code false} otherwise
     * @return This builder object
     * @see ConstraintOptimizer
     */
    LevelDataBuilder setOptimizeConstraints(boolean optimize) {
        this.optimizeConstraints = optimize;
        return this;
    }

    /**
     * Builds a rectangle matching one storage aisle, restricted by capacity for any Agent class.
     * initializeInternal runs last, after the level, position, size and rotation are in place.
     */
    private CapacityRestrictedArea createCapacityArea(
            int capacity,
            RectangularNode<Agent> node,
            BiFunction<Agent, Boolean, Boolean> restrictionCallback
    ) {
        CapacityRestrictedArea area = new CapacityRestrictedArea(restrictionCallback);
        // Set all necessary settings to be compliant with the PathFinder
        area.setAccessRestricted(true);
        area.setAccessRestrictionType(AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY);
        area.setRestrictedAgentClass(Agent.class);
        area.setCapacity(capacity);
        area.setLevel(this.level);
        area.setPos(node.getX(), node.getY(), node.getZ());
        area.setSize(node.getWidth(), node.getHeight());
        area.setRotation(node.getRotation());
        area.initializeInternal();
        return area;
    }

    private Polygon toPolygon(Point[] points) {
        Coordinate[] coords = new Coordinate[points.length];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new Coordinate(points[i].x, points[i].y);
        }
        return JTSUtils.FACTORY.createPolygon(coords);
    }

    /**
     * Obtains a new instance of {@link LevelData} with valid properties
     *
     * @param restrictionCallback Callback for agents denied to enter restricted storage aisles, may be {@code null}
     * @return {@link LevelData} instance ready to be used
     * @see #setBoundingOffset(double, LengthUnits)
     */
    LevelData build(BiFunction<Agent, Boolean, Boolean> restrictionCallback) {
        // The list is copied so that capacity areas for storage aisles can be appended. Both kinds
        // then become constraints and restricted area data. The later steps must run in this
        // order: restricted area data is built from the optimized constraints, and pruning reads
        // the intersections that linking stored on each PathData.
        List<AreaNode<?>> areas = new ArrayList<>(this.collectRestrictedAreaNodes());
        // Add capacity restricted areas for the aisles of storages
        for (Storage warehouse : this.level.getStorages()) {
            // Handle only restricted aisles
            int restriction = warehouse.isRestrictedAisleAccess() ? warehouse.getAisleCapacityRestriction() : 0;
            // Unrestricted aisle access, or a capacity of 0 or less, adds no area for that
            // storage.
            if (restriction > 0) {
                // Get aisles translated geometry
                for (RectangularNode<Agent> node : warehouse.createAislesGeometry()) {
                    CapacityRestrictedArea area = createCapacityArea(restriction, node, restrictionCallback);
                    areas.add(area);
                }
            }
        }
        // Collect all paths before processing
        List<IPath<?>> paths = this.collectPaths();
        // 1. Compute bounds
        Envelope env = this.computeEnvelope();
        // 2. Build constraints based on obstacles and area nodes
        List<Constraint> constraints = this.buildConstraints(env, areas);
        // 3. Prepare paths
        List<PathData> pathData = this.buildPaths(paths);
        // 4. Construct restricted areas
        List<RestrictedAreaData> areaData = this.buildRestrictedAreas(areas, constraints);
        // 5. Acquire the intersections between paths and areas
        this.linkPathsToAreas(areaData, pathData);
        // 6. Remove intersections shared by connected paths
        this.pruneIntersections(areaData, pathData);
        // 7. Assemble resulting object and return
        return new LevelData(this.level, env, constraints, pathData, areaData);
    }

    private void extendGates() {
        double offsetExtension = this.level.getSpace().toPixels(0.05, AgentConstants.METER);
        for (LevelGate gate : this.level.getGates()) {
            if (gate.getLeft().equals2D(gate.getXYZ(), 0) && gate.getRight().x == gate.getX() + gate.getDx() && gate.getRight().y == gate.getY() + gate.getDy()) {
                Point a = gate.getRight();
                Point b = gate.getLeft();
                Point c = LevelSystemUtils.extrapolate(a, a, b, offsetExtension, a);
                LevelSystemUtils.extrapolate(b, b, c, offsetExtension, b);
            }
        }
    }


    private Envelope computeEnvelope() {
        // Calculate bounding box
        BoundingRectangle br = this.level.getBoundingRectangle();
        // Example: a bounding rectangle from x=0 to x=1000 with an offset of 50 gives an envelope
        // from -50 to 1050. The y range is widened the same way.
        double minx = br.getMinX() - this.boundingOffset;
        double maxx = br.getMaxX() + this.boundingOffset;
        double miny = br.getMinY() - this.boundingOffset;
        double maxy = br.getMaxY() + this.boundingOffset;
        return new Envelope(minx, maxx, miny, maxy);
    }

    private List<Constraint> buildConstraints(
            Envelope env,
            Collection<? extends AreaNode<?>> areaNodes
    ) {
        // The four envelope edges are added to the level obstacles, so the free space is closed by
        // a boundary even where the level has no obstacles.
        List<Obstacle> obstacles = new ArrayList<>(this.level.getObstacles());
        obstacles.addAll(this.createBoundaryObstacles(env));
        // Build an array of a free space constraints
        List<Constraint> constraints = new ConstraintBuilder()
                .addObstacles(obstacles)
                .addAreaNodes(areaNodes)
                .build();
        // Warn about level gates which intersect the free space constraints
        ConstraintBuilder gateBuilder = new ConstraintBuilder();
        this.level.getGates().forEach(gateBuilder::addLevelGate);
        List<Constraint> gates = gateBuilder.build();
        // Effectively final alias for the lambda below, since constraints is reassigned when
        // optimization is enabled.
        List<Constraint> levelConstraints = constraints;
        // Gates are checked against the unoptimized constraints. The anyMatch result is discarded,
        // so at most one warning is issued per build.
        gates.stream().anyMatch(gate -> {
            boolean disconnectedGate = levelConstraints.stream()
                    .anyMatch(con -> gate.getGeometry().intersects(con.getGeometry()));
            if (disconnectedGate) {
                // Report the affected level gate
                (this.level.getOwner()).warning(
                        "LevelGate %s intersects with an obstacle or a boundary of AreaNode with access/speed restriction. " +
                                "This may cause routing problems.",
                        new Object[]{gate.findUserObjects(LevelGate.class)}
                );
                // Stop at the first intersecting gate
                return true;
            }
            return false;
        });
        // Optimize the level's free space constraints
        if (this.optimizeConstraints) {
            // The optimizer output replaces the list. eps snaps nearby points and tolerance drops
            // unneeded points.
            constraints = new ConstraintOptimizer()
                    .setEPS(this.constraintOptimizerEps)
                    .setTolerance(this.constraintTolerance)
                    .addConstraints(constraints)
                    .optimize();
        }
        return constraints;
    }

    /**
     * Four segments tl→tr→br→bl→tl enclose the envelope. A null envelope yields an empty list.
     */
    private List<Obstacle> createBoundaryObstacles(Envelope env) {
        List<Obstacle> obstacles = new ArrayList<>(4);
        if (env != null) {
            Point tl = new Point(env.getMinX(), env.getMinY());
            Point tr = new Point(env.getMaxX(), env.getMinY());
            Point br = new Point(env.getMaxX(), env.getMaxY());
            Point bl = new Point(env.getMinX(), env.getMaxY());
            obstacles.add(new Obstacle(tl, tr));
            obstacles.add(new Obstacle(tr, br));
            obstacles.add(new Obstacle(br, bl));
            obstacles.add(new Obstacle(bl, tl));
        }
        return obstacles;
    }

    private List<PathData> buildPaths(Collection<? extends IPath<?>> paths) {
        // findIntersections extends path ends by this same extrapolationDistance.
        return new PathDataBuilder().setExtrapolationDistance(this.extrapolationDistance)
                .addPaths(paths)
                .build();
    }

    private List<RestrictedAreaData> buildRestrictedAreas(
            Collection<? extends AreaNode<?>> areaNodes,
            Collection<? extends Constraint> constraints
    ) {
        return new RestrictedAreaDataBuilder()
                .addAreaNodes(areaNodes)
                .addConstraints(constraints)
                .build();
    }

    /**
     * Links each path to every area it lies within or crosses. A path fully inside an area gets a
     * link but no intersection records. A crossing path gets one record per classified crossing.
     * Links are gathered first and applied after the loop, to both sides. LinkedHashMap and
     * LinkedHashSet keep discovery order and collapse repeated crossings of one area into a single
     * link.
     */
    private void linkPathsToAreas(List<RestrictedAreaData> areas, List<PathData> paths) {
        Map<RestrictedAreaData, Set<PathData>> tempMap = new LinkedHashMap<>();
        Iterator<RestrictedAreaData> itArea = areas.iterator();
        while (itArea.hasNext()) {
            RestrictedAreaData areaData = itArea.next();
            for (PathData pathData : paths) {
                boolean isWithin = this.isWithin(pathData, areaData);
                if (isWithin) {
                    tempMap.computeIfAbsent(areaData, areaData1 -> new LinkedHashSet<>()).add(pathData);
                } else {
                    List<RestrictedAreaMovementIntersection> intersections = this.findIntersections(pathData, areaData);
                    for (RestrictedAreaMovementIntersection intersection : intersections) {
                        pathData.getRestrictedAreaIntersection().add(intersection);
                        tempMap.computeIfAbsent(intersection.getRestrictedAreaData(), areaData1 -> new LinkedHashSet<>()).add(pathData);
                    }
                }
            }
        }
        for (Map.Entry<RestrictedAreaData, Set<PathData>> entry : tempMap.entrySet()) {
            RestrictedAreaData area = entry.getKey();
            Set<PathData> paths_ = entry.getValue();
            area.getPathData().addAll(paths_);
            paths_.forEach(it -> it.getRestrictedAreaData().add(area));
        }
    }

    private boolean isWithin(PathData pathData, RestrictedAreaData areaData) {
        Polygon polygon = areaData.getGeometry();
        LineString line = pathData.getGeometry();
        // In JTS, within means no point of the line lies outside the polygon and the line is not
        // only on its boundary.
        return line.within(polygon);
    }

    /**
     * Collects every crossing and groups those where connected paths meet the same area at the
     * same point. Each grouped crossing is then removed from its path.
     */
    private void pruneIntersections(List<RestrictedAreaData> areas, List<PathData> paths) {
        List<RestrictedAreaMovementIntersection> intersections = paths.stream()
                .flatMap(path -> path.getRestrictedAreaIntersection().stream())
                .collect(Collectors.toList());
        Collection<RestrictedAreaMovementIntersection> tempList = this.mergeIntersections(intersections);
        // Remove the intersections shared by connected paths
        for (RestrictedAreaMovementIntersection joinedIntersection : tempList) {
            this.removeIntersection(joinedIntersection, areas, paths);
        }
    }

    private void removeIntersection(
            RestrictedAreaMovementIntersection intersection,
            List<RestrictedAreaData> areas,
            List<PathData> paths
    ) {
        // Paths are matched to the intersection by reference.
        for (PathData pathData : paths) {
            if (pathData.getPath() != intersection.getPath()) {
                continue;
            }
            pathData.getRestrictedAreaIntersection().remove(intersection);
            // Disjoint the path from the area as well if no other intersection with this area remains
            RestrictedAreaData areaData = intersection.getRestrictedAreaData();
            boolean r = pathData.getRestrictedAreaIntersection().stream()
                    .anyMatch(it -> it.getRestrictedAreaData() == areaData);
            // Keep the link, if associated intersections exist
            if (r) {
                continue;
            }
            // Reached only when no crossing with this area remains on the path, so the link is
            // removed on both sides.
            pathData.getRestrictedAreaData().remove(areaData);
            areaData.getPathData().remove(pathData);
        }
    }

    private Collection<RestrictedAreaMovementIntersection> mergeIntersections(
            List<RestrictedAreaMovementIntersection> intersections
    ) {
        // Null or empty input yields an immutable empty list.
        if (intersections == null || intersections.isEmpty()) {
            return Collections.emptyList();
        }
        Collection<RestrictedAreaMovementIntersection> result = new LinkedList<>();
        for (RestrictedAreaMovementIntersection intersection : intersections) {
            if (result.contains(intersection)) {
                // Already contained in result set
                continue;
            }
            // Search for connected paths and intersections (exact same point)
            Collection<RestrictedAreaMovementIntersection> similar =
                    this.findConnectedIntersections(intersection, intersections);
            // Only group members are added. An intersection that belongs to no group is never
            // returned, so it stays on its path.
            result.addAll(similar);
        }
        return result;
    }

    private Collection<RestrictedAreaMovementIntersection> findConnectedIntersections(
            RestrictedAreaMovementIntersection intersection,
            Collection<RestrictedAreaMovementIntersection> intersections
    ) {
        // Only movements along a path are grouped; any other movement yields an empty group.
        if (!(intersection.getMovement() instanceof PathMovement)) {
            return Collections.emptyList();
        }
        // Obtain associated path
        Path path = (Path) ((PathMovement) intersection.getMovement()).getPath();
        Node node = null;
        // Select the node to analyse by the end of the path where the intersection is
        int direction;
        // End is tested before start, so for a path shorter than intersectionEps the target node
        // is used. direction points from the node into this path: -1 probes toward the source, +1
        // toward the target.
        if (this.isAtEnd(intersection)) {
            node = path.getTarget();
            direction = -1;
        } else if (this.isAtStart(intersection)) {
            node = path.getSource();
            direction = 1;
        } else {
            // Not connected to any nodes
            return Collections.emptyList();
        }
        if (node instanceof PointNode) {
            PointNode point = (PointNode) node;
            // At a radius node the match uses internal paths without probing. At a zero radius
            // node the intersection is rejected first if the point just past it along this path is
            // inside the area.
            if (point.getRadius() != 0) {
                // For nodes with a radius, look for intersections on the connected internal paths
                Collection<IPath<?>> connectedPaths = point.getConnectedInternalPaths(path);
                return intersections.stream()
                        // Find all intersections using connected paths
                        .filter(it -> connectedPaths.contains(it.getPath()))
                        // Find intersections with the same area
                        .filter(it -> it.getRestrictedAreaData() == intersection.getRestrictedAreaData())
                        // Verify that at least intersection happens at the same location
                        .filter(it -> this.isSamePoint(it, intersection))
                        .collect(Collectors.toList());
            } else if (this.isOffsetInsideArea(intersection, direction)) {
                // Probe the side of the intersection's offset: the point beside it is inside the area
                return Collections.emptyList();
            }
            // For nodes without a radius, look for intersections on the connected external paths
            Collection<IPath<?>> connectedPaths = point.getConnectedExternalPaths(path);
            return intersections.stream()
                    // Find all intersections using connected paths
                    .filter(it -> connectedPaths.contains(it.getPath()))
                    // Find intersections with the same area
                    .filter(it -> it.getRestrictedAreaData() == intersection.getRestrictedAreaData())
                    // Verify that at least intersection happens at the same location
                    .filter(it -> this.isSamePoint(it, intersection))
                    // Keep only intersections whose connected path continues inside the area
                    .filter(it -> (this.isAtStart(it) && this.isOffsetInsideArea(it, 1)) ||
                            (this.isAtEnd(it) && this.isOffsetInsideArea(it, -1))
                    )
                    .collect(Collectors.toList());
        }
        // Not a PointNode
        return Collections.emptyList();
    }

    private boolean isSamePoint(
            RestrictedAreaMovementIntersection first,
            RestrictedAreaMovementIntersection second
    ) {
        // Both offsets are snapped to the path ends before the points are computed, so crossings
        // reported within intersectionEps of an end compare as the same endpoint.
        double firstOffset = this.getClampedOffset(first);
        double secondOffset = this.getClampedOffset(second);
        Point firstStartPoint = ((Path) first.getPath()).getPointAtOffset(firstOffset, AgentConstants.METER, new Point());
        Point secondStartPoint = ((Path) second.getPath()).getPointAtOffset(secondOffset, AgentConstants.METER, new Point());
        return firstStartPoint.equals2D(secondStartPoint, this.intersectionEps);
    }

    private double getClampedOffset(RestrictedAreaMovementIntersection intersection) {
        // Example: with eps 1e-4 on a 5 m path, offsets 0.00005 and 4.99995 become 0 and 5, while
        // 2.5 stays unchanged.
        double offset = intersection.getOffset(AgentConstants.METER);
        if (offset < this.intersectionEps) {
            offset = 0;
        } else if (Math.abs(offset - intersection.getPath().length(AgentConstants.METER)) < this.intersectionEps) {
            offset = intersection.getPath().length(AgentConstants.METER);
        }
        return offset;
    }

    private boolean isAtStart(RestrictedAreaMovementIntersection intersection) {
        double offset = intersection.getOffset(AgentConstants.METER);
        if (offset < this.intersectionEps) {
            return true;
        }
        // Not really at the start
        return false;
    }

    private boolean isAtEnd(RestrictedAreaMovementIntersection intersection) {
        double offset = intersection.getOffset(AgentConstants.METER);
        if (Math.abs(offset - ((Path) intersection.getPath()).length(AgentConstants.METER)) < this.intersectionEps) {
            return true;
        }
        // Not really at the end
        return false;
    }

    /**
     * Probes probeOffset meters from the intersection in the sign of direction; for example,
     * offset 3.0 with direction -1 probes at 2.9. contains is false for a point on the polygon
     * boundary.
     */
    private boolean isOffsetInsideArea(RestrictedAreaMovementIntersection intersection, int direction) {
        double offset = intersection.getOffset(AgentConstants.METER);
        Path path = (Path) intersection.getPath();
        Point p = new Point();
        p = path.getPointAtOffset(
                offset + this.probeOffset * Math.signum(direction),
                AgentConstants.METER,
                p
        );
        return intersection.getRestrictedAreaData().getGeometry().contains(JTSUtils.createPoint(p));
    }

    /**
     * Finds where a path crosses an area's outline and classifies each point as ENTER or EXIT. The
     * classification probes probeOffset meters before and after the point.
     */
    private List<RestrictedAreaMovementIntersection> findIntersections(PathData pathData, RestrictedAreaData areaData) {
        List<RestrictedAreaMovementIntersection> intersections = new ArrayList<>();
        IPath path = pathData.getPath();
        LineString ring = areaData.getLineString();
        Polygon polygon = areaData.getGeometry();
        LineString pathGeometry = pathData.getGeometry();
        List<Coordinate> coordinates = new LinkedList<>();
        // Take into account junction with a polygon to cover cases when path terminates within a polygon
        Coordinate startPoint = null;
        Coordinate endPoint = null;
        // Extend the path ends for correct intersection evaluation
        LineString extendedPath = null;
        // A path attached to the area node itself starts or ends on its outline. That end is moved
        // by extrapolationDistance on a copy, so pathData keeps its original geometry, and the
        // node side endpoint becomes an extra candidate.
        if (path.getSource() == areaData.getAreaNode()) {
            Point anchor = null;
            extendedPath = (LineString) pathGeometry.copy();
            anchor = LevelSystemUtils.extrapolateStart(path.getSegment(0), -this.extrapolationDistance, anchor);
            int index = 0;
            extendedPath.getCoordinateSequence().setOrdinate(index, 0, anchor.x);
            extendedPath.getCoordinateSequence().setOrdinate(index, 1, anchor.y);
            // Required after writing the coordinate sequence directly, so that JTS drops cached
            // data such as the envelope.
            extendedPath.geometryChanged();
            // Kept as its own object. The classification below identifies it by reference, not by
            // position, so a ring intersection at the same spot is classified by probes instead.
            startPoint = new Coordinate(path.getStartPoint().x, path.getStartPoint().y);
            coordinates.add(startPoint);
        }
        if (path.getTarget() == areaData.getAreaNode()) {
            Point anchor = null;
            if (extendedPath == null) {
                extendedPath = (LineString) pathGeometry.copy();
            }
            anchor = LevelSystemUtils.extrapolateEnd(path.getSegment(path.getSegmentCount() - 1), -this.extrapolationDistance, anchor);
            int index = extendedPath.getCoordinateSequence().size() - 1;
            extendedPath.getCoordinateSequence().setOrdinate(index, 0, anchor.x);
            extendedPath.getCoordinateSequence().setOrdinate(index, 1, anchor.y);
            extendedPath.geometryChanged();
            endPoint = new Coordinate(path.getEndPoint().x, path.getEndPoint().y);
            coordinates.add(endPoint);
        }
        LineString geom = extendedPath != null ? extendedPath : pathGeometry;
        // Ring intersection coordinates follow the start and end candidates.
        Coordinate[] intersections1 = geom.intersection(ring).getCoordinates();
        coordinates.addAll(Arrays.asList(intersections1));
        Position start = null;
        Position end = null;
        Point p = new Point();
        for (Coordinate it : coordinates) {
            p.x = it.x;
            p.y = it.y;
            // Offset of the current point along the path in meters
            double offset = CoreMath.getOffsetOfPoint(path, p, AgentConstants.METER);
            // A RuntimeException from either probe is reported as a warning that the path is too
            // short.
            try {
                start = CoreMath.getPositionAtOffset(path, this.toPixels(offset - this.probeOffset, AgentConstants.METER), start);
                end = CoreMath.getPositionAtOffset(path, this.toPixels(offset + this.probeOffset, AgentConstants.METER), end);
            } catch (RuntimeException e) {
                if (pathData.getPath() instanceof Path) {
                    ((Path) pathData.getPath()).getPresentable().warning(
                            "Path %s can not be processed - the path is too short. Make it longer, remove or move aside from AreaNodes with restrictions",
                            new Object[]{pathData.getPath()}
                    );
                }
                continue;
            }
            RestrictedAreaIntersectionType intersectionType;
            org.locationtech.jts.geom.Point startPoint_ = JTSUtils.createPoint(start);
            org.locationtech.jts.geom.Point endPoint_ = JTSUtils.createPoint(end);
            // At the path start only the following probe counts: inside means ENTER. At the path
            // end only the preceding probe counts: inside means EXIT.
            if (startPoint == it) {
                if (endPoint_.intersects(polygon)) {
                    intersectionType = RestrictedAreaIntersectionType.ENTER;
                } else {
                    intersectionType = RestrictedAreaIntersectionType.EXIT;
                }
            } else if (endPoint == it) {
                if (startPoint_.intersects(polygon)) {
                    intersectionType = RestrictedAreaIntersectionType.EXIT;
                } else {
                    intersectionType = RestrictedAreaIntersectionType.ENTER;
                }
            } else {
                // intersects counts the polygon boundary as inside. When both probes give the same
                // answer, the point is skipped.
                boolean startContains = startPoint_.intersects(polygon);
                boolean endContains = endPoint_.intersects(polygon);
                if (startContains == endContains) {
                    // Skip points where both probes are on the same side of the polygon
                    continue;
                } else if (startContains) {
                    intersectionType = RestrictedAreaIntersectionType.EXIT;
                } else {
                    intersectionType = RestrictedAreaIntersectionType.ENTER;
                }
            }
            // Movement along the whole path
            PathMovement movement = new PathMovement(path, 0, path.length(AgentConstants.METER), AgentConstants.METER);
            intersections.add(new RestrictedAreaMovementIntersection(areaData, movement, offset, AgentConstants.METER, intersectionType));
        }
        return intersections;
    }

    private List<IPath<?>> collectPaths() {
        List<IPath<?>> paths = new ArrayList<>();
        // Each network contributes its paths plus the connector paths of its point nodes.
        // Connectors without a path are skipped.
        for (Network network : this.level.getNetworks()) {
            paths.addAll(network.paths());
            for (Node node : network.nodes()) {
                if (node instanceof PointNode) {
                    PointNode pointNode = (PointNode) node;
                    // Add the connector paths of point nodes
                    for (PathConnector connector : pointNode.getConnectors()) {
                        if (connector.getPathConnector() != null) {
                            paths.add(connector.getPathConnector());
                        }
                    }
                }
            }
        }
        return paths;
    }

    private List<AreaNode<?>> collectRestrictedAreaNodes() {
        Collection<? extends Node> nodes = LevelSystemUtils.collectAllAreaNodes(this.level);
        return this.filterRestrictedNodes(nodes);
    }

    private List<AreaNode<?>> filterRestrictedNodes(Collection<? extends Node> nodes) {
        // Keeps only area nodes with an access or speed restriction.
        return nodes.stream()
                .filter(AreaNode.class::isInstance)
                .<AreaNode<?>>map(AreaNode.class::cast)
                .filter(it -> it.isAccessRestricted() || it.isSpeedRestricted())
                .collect(Collectors.toList());
    }

    private double toPixels(double length, LengthUnits units) {
        return this.level.getSpace().toPixels(length, units);
    }

    private double fromPixels(double pixels) {
        return this.level.getSpace().toLengthUnits(pixels, AgentConstants.METER);
    }

    /**
     * Capacity area for a storage aisle that reports denials to the callback. deniedAgents pairs
     * each callback(agent, true) that returned true with a later callback(agent, false) on entry.
     * The second call happens only for agents in the set, so a null callback is never invoked.
     */
    private static class CapacityRestrictedArea extends RectangularNode<Agent> {
        private final BiFunction<Agent, Boolean, Boolean> restrictionCallback;

        public CapacityRestrictedArea(BiFunction<Agent, Boolean, Boolean> restrictionCallback) {
            this.restrictionCallback = restrictionCallback;
        }

        private Set<Agent> deniedAgents = new HashSet<>();

        @Override
        public void onEnterDenied(Agent object) {
            super.onEnterDenied(object);
            if (this.restrictionCallback != null) {
                boolean restricted = this.restrictionCallback.apply(object, true);
                if (restricted) {
                    deniedAgents.add(object);
                }
            }
        }

        @Override
        public void onEnter(Agent object) {
            super.onEnter(object);
            boolean removed = this.deniedAgents.remove(object);
            if (removed) {
                this.restrictionCallback.apply(object, false);
            }
        }

        // Disable counting of agents for restrictions
        @MireMexInternalLibraryAPI
        public void addAgent(Agent agent) {
            /* Overridden - do nothing */
        }

        // Disable counting of agents for restrictions
        @MireMexInternalLibraryAPI
        public void removeAgent(Agent agent) {
            /* Overridden - do nothing */
        }
    }
}
