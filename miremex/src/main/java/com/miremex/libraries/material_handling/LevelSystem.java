/*
 * Holds one level's share of the transporter system. Geometry comes from the level data storage,
 * and the navigation mesh, mesh lookup grid, level grid, movement controllers and animators are
 * built lazily. init creates the density map handler and the per-area states, so it must run
 * before area states are read. Agents enter through addAgent2 and leave through removeAgent, which
 * keep the level grid, the free-space or line-guided controller, restricted areas, the density map
 * and the largest agent diagonal in step. Route queries go through findMovements, which runs A*
 * over the mesh, and through the intersection methods, which list a movement's restricted-area
 * crossings sorted by offset.
 */
package com.miremex.libraries.material_handling;

import static com.miremex.engine.AgentConstants.METER;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.DensityMap;
import com.miremex.engine.markup.DensityMapType;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.libraries.modules.core.AnimatorShapeGroups;
import com.miremex.libraries.modules.core.IIntersectableShape;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.modules.level_system.ConstraintAnimator;
import com.miremex.libraries.modules.level_system.LevelData;
import com.miremex.libraries.modules.level_system.LevelDataStorage;
import com.miremex.libraries.modules.level_system.LevelSystemUtils;
import com.miremex.libraries.modules.level_system.PathData;
import com.miremex.libraries.modules.level_system.PathDataAnimator;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;
import com.miremex.libraries.modules.level_system.RestrictedAreaMovementIntersection;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.navigation_mesh.INavMeshPortal;
import com.miremex.libraries.modules.navigation_mesh.INavMeshVertexFinder;
import com.miremex.libraries.modules.navigation_mesh.NavMesh;
import com.miremex.libraries.modules.navigation_mesh.NavMeshAnimator;
import com.miremex.libraries.modules.navigation_mesh.NavMeshBuilder;
import com.miremex.libraries.modules.navigation_mesh.NavMeshCentroidsAnimator;
import com.miremex.libraries.modules.navigation_mesh.NavMeshCorridorInitializer;
import com.miremex.libraries.modules.navigation_mesh.NavMeshEdge;
import com.miremex.libraries.modules.navigation_mesh.NavMeshGrid;
import com.miremex.libraries.modules.navigation_mesh.NavMeshLevelGateInitializer;
import com.miremex.libraries.modules.navigation_mesh.NavMeshLevelGatePortal;
import com.miremex.libraries.modules.navigation_mesh.NavMeshPlainMovement;
import com.miremex.libraries.modules.navigation_mesh.NavMeshVertex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

import org.locationtech.jts.geom.Envelope;

/**
 * Relates to a concrete level.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class LevelSystem implements INavMeshVertexFinder, Serializable {

    private static final long serialVersionUID = 1;

    // Supplies the level data storage, the intersection cache, the root agent for warnings, the
    // triangulation tolerance and the free-space area manager.
    private final MHLSettings settings;
    private final Level level;
    // Every envelope, constraint, path and restricted-area query in this class is delegated to
    // this object.
    private final LevelData levelData;

    // The mesh and both grids start null and are built by their getters on first request.
    private NavMesh navMesh;
    private NavMeshGrid navMeshGrid;
    private LevelGrid levelGrid;

    // Stays null when the level has no transporter density map, and each use in this class checks
    // for null first.
    private DensityMapHandler densityMapHandler;
    // Both controllers are created on first request, and the update methods skip a controller that
    // was never requested.
    private LineGuidedMovementController lineGuidedController;
    private FreeSpaceMovementController freeSpaceController;

    @MireMexCustomSerialization
    private transient java.util.Map<AreaNode<?>, AreaNodeState> areaStates;
    // Insertion-ordered set, so adding a present agent or removing an absent one is detected by
    // the set's return value.
    private Set<Agent> agents = new LinkedHashSet<>();
    // Square root of the largest length² + width² among registered agents, i.e. the largest
    // diagonal; it widens the neighbour search in checkIntersections.
    private double maxAgentSize;

    // animators
    private ConstraintAnimator constraintAnimator;
    private NavMeshAnimator navMeshAnimator;
    private LevelGridAnimator levelGridAnimator;
    private PathDataAnimator pathDataAnimator;
    private NavMeshCentroidsAnimator centroidsAnimator;

    LevelSystem(MHLSettings settings, Level level) {
        // A null initializer is forwarded unchanged to the level data lookup.
        this(settings, level, null);
    }

    LevelSystem(MHLSettings settings, Level level, BiFunction<Agent, Boolean, Boolean> initializer) {
        this.settings = settings;
        this.level = level;
        levelData = LevelDataStorage.get(settings).getLevelData(level, initializer);
    }

    LevelSystem init() {
        // Requests the shape group for the level's space first; the result is not kept here.
        getShapeGroup();
        createDensityMap();
        // getAreaState depends on this step and returns null for every area until init has run.
        createAreaStates();
        return this;
    }

    MHLSettings getSettings() {
        return settings;
    }

    Level getLevel() {
        return level;
    }

    Envelope getEnvelope() {
        return levelData.getEnvelope();
    }

    List<Constraint> getConstraints() {
        return levelData.getConstraints();
    }

    PathData getPathData(IPath<?> path) {
        return levelData.getPathData(path);
    }

    java.util.Collection<PathData> getAllPathData() {
        return levelData.getAllPathData();
    }

    RestrictedAreaData getRestrictedAreaData(AreaNode<?> node) {
        return levelData.getRestrictedAreaData(node);
    }

    java.util.Collection<RestrictedAreaData> getAllRestrictedAreaData() {
        return levelData.getAllRestrictedAreaData();
    }

    NavMesh getNavMesh() {
        if (navMesh == null) {
            buildNavMesh();
        }
        return navMesh;
    }

    NavMeshGrid getNavMeshGrid() {
        if (navMeshGrid == null) {
            // Building the grid also builds the mesh if needed and runs the corridor and level
            // gate initializers on it, once, on the first grid request.
            buildNavMeshGrid();
        }
        return navMeshGrid;
    }

    LevelGrid getLevelGrid() {
        if (levelGrid == null) {
            buildLevelGrid();
        }
        return levelGrid;
    }

    /** @return not {@code null} if the level contains a density map */
    DensityMapHandler getDensityMapHandler() {
        return densityMapHandler;
    }

    /** @return not {@code null} if the level contains a density map */
    DensityMapState getTransporterDensity() {
        return densityMapHandler == null ? null : densityMapHandler.getDensityState();
    }

    AreaNodeState getAreaState(AreaNode<?> area) {
        // Returns null for an area node that had no restricted-area data when init ran.
        return areaStates.get(area);
    }

    ConstraintAnimator getConstraintAnimator() {
        if (constraintAnimator == null) {
            // Built once with the level's Z and all level constraints, and drawn into the shape
            // group of the level's space.
            constraintAnimator = new ConstraintAnimator()
                .setZ(level.getZ())
                .addConstraints(levelData.getConstraints())
                .setShapeGroup(getShapeGroup());
        }
        return constraintAnimator;
    }

    NavMeshAnimator getNavMeshAnimator()  {
        if (navMeshAnimator == null) {
            // The grid is forced first so the corridor and gate initializers have run on the mesh
            // before the animator receives it.
            getNavMeshGrid();
            navMeshAnimator = new NavMeshAnimator(getNavMesh());
        }
        return navMeshAnimator;
    }

    LevelGridAnimator getLevelGridAnimator() {
        if (levelGridAnimator == null) {
            levelGridAnimator = new LevelGridAnimator(getLevelGrid());
        }
        return levelGridAnimator;
    }

    PathDataAnimator getPathDataAnimator() {
        if (pathDataAnimator == null) {
            pathDataAnimator = new PathDataAnimator()
                .addPathData(getAllPathData())
                .setShapeGroup(getShapeGroup());
        }
        return pathDataAnimator;
    }

    NavMeshCentroidsAnimator getCentroidsAnimator() {
        if (centroidsAnimator == null) {
            // The vertex list is taken from the mesh as it is on the first call, and later calls
            // reuse this animator.
            centroidsAnimator = new NavMeshCentroidsAnimator()
                .addVertices(navMesh.getVertices())
                .setShapeGroup(getShapeGroup());
        }
        return centroidsAnimator;
    }

    LineGuidedMovementController getLineGuidedController() {
        if (lineGuidedController == null) {
            lineGuidedController = new LineGuidedMovementController(this);
        }
        return lineGuidedController;
    }

    FreeSpaceMovementController getFreeSpaceController() {
        if (freeSpaceController == null) {
            freeSpaceController  = new FreeSpaceMovementController(this);
        }
        return freeSpaceController;
    }

    double getMaxAgentSize() {
        return maxAgentSize;
    }

    java.util.Collection<Agent> getAgents() {
        return agents;
    }

    void addAgent2(Agent agent) {
        try {
            // A duplicate add returns here, before any registration, so calling it twice has no
            // further effect.
            if (!agents.add(agent)) {
                return;
            }
            AgentBinding state = AgentBinding.of(agent);
            // Each agent gets a fresh RectShape in its binding, and checkIntersections later tests
            // these shapes against each other.
            state.setShape(new RectShape());
            getLevelGrid().registerAgent(agent);
            updateMaxAgentSize(agent, false);

            TransporterExtension ext = TransporterExtension.ext(agent);
            // Free-space navigation goes to the free-space controller and every other type to the
            // line-guided one. removeAgent uses the same split.
            if (ext.getNavigationType() == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
                getFreeSpaceController().addAgent(agent);
            } else {
                getLineGuidedController().onAgentAdded(agent);
            }

            // trigger area
            Iterator<RestrictedAreaData> iterator = getLevelGrid().restrictedAreasAt(agent.getPosition(), agent);
            // The agent is added to each restricted area node the level grid reports at its
            // current position, taking the agent into account.
            iterator.forEachRemaining(data -> data.getAreaNode().addAgent(agent));

            // notify density map
            if (getDensityMapHandler() != null) {
                getDensityMapHandler().addAgent(agent);
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, is passed to ConveyUtils.handleError and then
            // rethrown wrapped with the agent and the level name.
            ConveyUtils.handleError(e);
            throw new TransporterFleet.TransporterFleetException(e, agent, "Error occurred during addition to level: %s", level.getName());
        }
    }

    void removeAgent(Agent agent) {
        try {
            // Removing an absent agent returns with nothing changed.
            if (!agents.remove(agent)) {
                return;
            }

            // notify density map
            if (getDensityMapHandler() != null) {
                getDensityMapHandler().removeAgent(agent);
            }

            // movement resources
            if (TransporterExtension.ext(agent).getNavigationType() == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
                getFreeSpaceController().removeAgent(agent);
            } else {
                getLineGuidedController().onAgentRemoved(agent);
            }
            getLevelGrid().unregisterAgent(agent);
            // Runs after the agent has left the set, so a rescan for a new maximum sees only the
            // remaining agents.
            updateMaxAgentSize(agent, true);

            // area handling
            AgentRemovalInfo removalInfo = AgentRemovalInfo.find(agent);
            if (removalInfo != null) {
                // Iterates over copies, so removal calls that change the recorded collections
                // cannot disturb the loop.
                new ArrayList<>(removalInfo.getAreaNodes()).forEach(e -> e.removeFromQueue(agent));
                new ArrayList<>(removalInfo.getOccupiedNodes()).forEach(e -> e.removeAgent(agent));
            }
        } catch (Throwable e) {
            ConveyUtils.handleError(e);
            throw new TransporterFleet.TransporterFleetException(e, agent, "Error occurred during removement from level: %s", level.getName());
        }

    }

    void checkIntersections(TransporterExtension entrant) {
        // Any controller already created is advanced before the overlap check.
        updateFreeSpace();
        updateLineGuided();

        // compare current transporter intersection with pre-collected
        Agent agent = entrant.getAgent();
        Point point = agent.getXYZ();
        double agentSize = Math.hypot(agent.getLength(METER), agent.getWidth(METER));
        // Example: a 3 m by 4 m agent has a 5 m diagonal, and with a largest diagonal of 5 the
        // radius is 2.5 + 2.5 = 5 m.
        double searchRadius = (agentSize / 2) + (maxAgentSize / 2);
        Iterator<Agent> agents = getLevelGrid().agentsInRadius(point, searchRadius, METER);
        IIntersectableShape shape = AgentBinding.of(agent).getShape();
        while (agents.hasNext()) {
            Agent other = agents.next();
            if (other == agent) {
                continue;
            }

            AgentBinding otherState = AgentBinding.find(other);
            // Agents without a binding have no shape to test and are skipped.
            if (otherState == null) {
                continue;
            }

            // At most one warning is issued, at the first overlapping shape found.
            if (otherState.getShape().intersects(shape)) {
                agent.warning(Messages.WarningMessage.INTERSECTION_AFTER_IGNORE_COLLISION.getText(), agent);
                break;
            }
        }
    }

    // The extension argument is not read; only the two controller updates run.
    void updateControllers(TransporterExtension extension) {
        updateFreeSpace();
        updateLineGuided();
    }

    void updateFreeSpace() {
        if (freeSpaceController != null) {
            freeSpaceController.update();
        }
    }

    void updateLineGuided() {
        if (lineGuidedController != null) {
            lineGuidedController.processAll();
        }
    }

    void updateDensityMap() {
        if (densityMapHandler != null) {
            densityMapHandler.update();
        }
    }

    @Override
    public NavMeshVertex findVertex(Level level, double x, double y) {
        // Identity comparison, so any other Level instance yields null, even one equal by value.
        if (this.level != level) {
            return null;
        }
        return getNavMeshGrid().findVertex(level, x, y);
    }

    @Override
    public java.util.Collection<NavMeshVertex> findVertices(Level level, double xFrom, double yFrom, double xTo, double yTo) {
        if (this.level != level) {
            return null;
        }
        return getNavMeshGrid().findVertices(level, xFrom, yFrom, xTo, yTo);
    }

    //region DEBUG CODE
    void updateFreeSpaceMap() {
        // Requires the free-space controller to have been requested earlier.
        freeSpaceController.getFreeSpaceMap().update();
    }

    void setCorridorsVisible(boolean visible) {
        // The corridor manager may be null, and then only the mesh corridors are shown. Hiding
        // does not touch the manager's debug animation.
        FreeSpaceCorridorManager manager = freeSpaceController.corridorManager();
        if (visible) {
            getNavMeshAnimator().showCorridors();
            if (manager != null) {
                manager.showDebugAnimation();
            }
        } else {
            getNavMeshAnimator().hideCorridors();
        }
    }

    void pingLevel(Point location, double radius, LengthUnits units, boolean verbose) {
        Set<Agent> agents = new LinkedHashSet<>();
        Set<Object> staticAgents = new LinkedHashSet<>();
        // The radius is converted to the level space's pixels for the cell search. The sets count
        // an agent or obstacle found in several cells only once.
        double radiusPixels = toPixels(radius, units);
        Iterator<LevelGridCell> cells = getLevelGrid().getCellsInSpaceRadius(location, radiusPixels);
        while (cells.hasNext()) {
            LevelGridCell cell = cells.next();
            agents.addAll(cell.getAgents());
            staticAgents.addAll(cell.getObstacles());
        }

        Utilities.traceln("Ping: {level=%s, point=%s, radius=%s %s}", level.getName(), location, radius, units);
        Utilities.traceln("- AGENTS: " + agents.size());
        if (verbose) {
            agents.forEach(agent -> Utilities.traceln("  - " + agent));
        }
        Utilities.traceln("- OBSTACLES: " + staticAgents.size());
    }
    //endregion

    //region intersections
    java.util.List<RestrictedAreaMovementIntersection> getIntersections(IMovement movement) {
        switch (movement.getType()) {
            case PLAIN: return getPlainIntersections((PlainMovement) movement);
            case PATH: return getPathIntersections((PathMovement) movement);
            // Any movement type other than PLAIN or PATH gets an empty immutable list.
            default: return Collections.emptyList();
        }
    }

    java.util.List<RestrictedAreaMovementIntersection> getPathIntersections(PathMovement movement) {
        if (movement.getLevel() != level) {
            // A movement on a different level is rejected rather than searched.
            throw new TransporterFleet.TransporterFleetException("Incorrect level of the movement %s", movement);
        }

        PathData pathData = getPathData(movement.getPath());
        java.util.List<RestrictedAreaMovementIntersection> intersections = new ArrayList<>(0);
        if (pathData == null) {
            // A path without path data on this level returns an empty, modifiable list.
            return intersections;
        }

        List<RestrictedAreaMovementIntersection> pathIntersections = pathData.getRestrictedAreaIntersection();
        for (RestrictedAreaMovementIntersection intersection : pathIntersections) {
            // skip intersections that are not part of the movement
            if (!movement.contains(intersection.getRouteLocation())) {
                continue;
            }

            intersections.add(intersection);
        }

        // place path intersections in a correct order
        switch (movement.getDirection()) {
            case FORWARD: Collections.sort(intersections, (o1, o2) -> Double.compare(
                o1.getOffset(METER), o2.getOffset(METER)
            )); break;
            case BACKWARD: Collections.sort(intersections, (o1, o2) -> Double.compare(
                o2.getOffset(METER), o1.getOffset(METER)
            )); break;
        }

        return intersections;
    }

    java.util.List<RestrictedAreaMovementIntersection> getPlainIntersections(PlainMovement movement) {
        if (movement.getLevel() != level) {
            throw new TransporterFleet.TransporterFleetException("Incorrect level of the movement %s", movement);
        }

        java.util.List<RestrictedAreaMovementIntersection> intersections = new ArrayList<>(0);

        // The cache in the settings is keyed by movement. A hit rebuilds each entry against this
        // movement with the same area, offset in meters and type, and keeps the stored order,
        // which was sorted when cached.
        List<RestrictedAreaMovementIntersection> source = settings.intersectionCache.get(movement);
        if (source != null) {
            for (RestrictedAreaMovementIntersection value : source) {
                RestrictedAreaMovementIntersection intersection = new RestrictedAreaMovementIntersection(
                    value.getRestrictedAreaData(), movement, value.getOffset(METER), METER, value.getType()
                );

                intersections.add(intersection);
            }
            return intersections;
        }

        // On a miss, only the restricted areas the level grid reports between the source and the
        // target are tested.
        Iterator<RestrictedAreaData> iterator = getLevelGrid().restrictedAreasIn(movement.getSource(), movement.getTarget());
        while (iterator.hasNext()) {
            RestrictedAreaData area = iterator.next();
            java.util.List<RestrictedAreaMovementIntersection> restrictedAreaIntersection = LevelSystemUtils.findIntersections(
                movement, area, .1, METER
            );

            intersections.addAll(restrictedAreaIntersection);
        }

        Collections.sort(intersections, (intersection1, intersection2) -> Double.compare(
            intersection1.getOffset(METER), intersection2.getOffset(METER)
        ));
        // The same list is cached and returned, so a caller that changes it also changes the
        // cached entry.
        settings.intersectionCache.put(movement, intersections);
        return intersections;
    }
    //endregion

    //region internal
    private void buildNavMesh() {
        // The mesh uses epsilon 0.0001, the settings' triangulation tolerance and a 0.4 m minimum
        // portal width in pixels. It is bounded by the level envelope and cut by its constraints.
        navMesh = new NavMeshBuilder()
            .setAgentForWarnings(settings.getRootAgent())
            .setEPS(0.0001)
            .setTriangulationTolerance(settings.triangulationTolerance)
            .setMinimumPortalWidth(toPixels(.4, METER))
            .setBounding(levelData.getEnvelope())
            .addConstraints(levelData.getConstraints())
            .build(level);

    }

    private void buildNavMeshGrid() {
        NavMesh mesh = getNavMesh();
        // Grid cells are 2 meters, converted to the level space's pixels.
        navMeshGrid = new NavMeshGrid(mesh, toPixels(2, METER));
        new NavMeshCorridorInitializer(mesh).initialize();
        new NavMeshLevelGateInitializer(mesh, getSettings()).initialize();
    }

    private void buildLevelGrid() {
        // The cell size is LEVEL_GRID_CELL_SIZE meters in pixels, and the grid is seeded with the
        // level constraints.
        levelGrid = new LevelGrid(this, toPixels(MHLSettings.LEVEL_GRID_CELL_SIZE, METER));
        levelGrid.addConstraints(levelData.getConstraints());
    }

    private void createDensityMap() {
        DensityMap map = level.getDensityMap(DensityMapType.TRANSPORTER);
        if (map != null) {
            // A handler exists only when the level has a TRANSPORTER density map.
            densityMapHandler = new DensityMapHandler(this, map);
        }
    }

    private void createAreaStates() {
        areaStates = new LinkedHashMap<>();
        Collection<RestrictedAreaData> allRestrictedAreaData = levelData.getAllRestrictedAreaData();
        for (RestrictedAreaData data : allRestrictedAreaData) {
            areaStates.put(data.getAreaNode(), new AreaNodeState(this, data));
        }
    }

    private void updateMaxAgentSize(Agent agent, boolean removed) {
        // Compares squared diagonals, taking a root only at the end. Example: adding a 3 by 4
        // agent with maximum 0 gives currentSize 25, newMax = max(25, 0) = 25, and maxAgentSize =
        // 5.
        double currentSize = PointCalculator.square(agent.getLength()) + PointCalculator.square(agent.getWidth());
        double maxSize = PointCalculator.square(maxAgentSize);

        // An agent smaller than the current maximum neither raises it on addition nor lowers it on
        // removal.
        if (currentSize < maxSize) {
            return;
        }

        // if agent add to the level then size must be greater else find new max and distance may be zero
        double newMax;
        // On removal, the maximum is kept if a remaining agent matches it within 1e-4; otherwise
        // it becomes the largest remaining value, or 0 with no agents. Example: old maximum 25
        // with agents of 9 and 16 remaining gives newMax 16, so maxAgentSize becomes 4.
        if (removed) {
            newMax = 0;
            for (Agent a : agents) {
                double s = PointCalculator.square(a.getLength()) + PointCalculator.square(a.getWidth());
                if (Math.abs(s - maxSize) < 1e-4) {
                    newMax = maxSize;
                    break;
                } else if (s > newMax) {
                    newMax = s;
                }
            }
        } else {
            newMax = Math.max(currentSize, maxSize);
        }

        maxAgentSize = Math.sqrt(newMax);
    }
    //endregion

    //region helper methods
    double toPixels(double value, LengthUnits units) {
        // Conversion goes through the level's space, so pixel values follow that space's scale.
        return level.getSpace().toPixels(value, units);
    }

    ShapeGroup getShapeGroup() {
        return AnimatorShapeGroups.getShapeGroup(level.getSpace());
    }
    //endregion


    /**
     * The areas reserved for the transporters' movements: the settings' area manager releases those
     * of a transporter that stops or turns elsewhere.
     */
    FreeSpaceAreaManager getReservations() {
        return settings.getFreeSpaceAreaManager();
    }

    /**
     * The movements of the agent over this level's navigation mesh from one point to another,
     * polygon by polygon through the middle of each passage, or null if the mesh does not join
     * them. The way keeps out of restricted areas closed to the agent where it can. With a gate,
     * the last movement leads onto the gate's passage.
     */
    RouteData findMovements(Agent agent, Point from, Point to, com.miremex.engine.markup.LevelGate gate) {
        // Both endpoints must lie in mesh vertices of this level, or no route is returned.
        NavMeshVertex source = findVertex(level, from.x, from.y);
        NavMeshVertex target = findVertex(level, to.x, to.y);
        if (source == null || target == null) {
            return null;
        }
        // A* runs over the mesh vertices, with a provider that is given the agent and both
        // endpoints as route locations on this level.
        com.miremex.engine.routing.astar.GraphRoute graphRoute = new com.miremex.engine.routing.astar.AStar().compute(
            new FreeSpaceTransporterAStarProviderConsideringAreas(agent,
                new com.miremex.engine.routing.XYZRouteLocation(level, new com.miremex.engine.Position(from)),
                new com.miremex.engine.routing.XYZRouteLocation(level, new com.miremex.engine.Position(to))),
            source, target, null, null);
        if (graphRoute == null) {
            return null;
        }
        RouteData data = new RouteData();
        Point previous = from;
        List<Object> vertices = graphRoute.getVertices();
        List<Object> edges = graphRoute.getEdges();
        // A route with n edges has n + 1 vertices, and movement i goes from vertex i to i + 1,
        // from the previous point to the portal's middle. Example: a portal from (0,0) to (2,4)
        // gives the middle (1,2) at the level's Z.
        for (int i = 0; i < edges.size(); i++) {
            NavMeshEdge edge = (NavMeshEdge) edges.get(i);
            Point left = edge.getPortal().getLeft();
            Point right = edge.getPortal().getRight();
            Point middle = new Point((left.x + right.x) / 2, (left.y + right.y) / 2, level.getZ());
            data.addMovement(new NavMeshPlainMovement((NavMeshVertex) vertices.get(i), (NavMeshVertex) vertices.get(i + 1),
                edge.getPortal(), previous, middle));
            previous = middle;
        }
        INavMeshPortal gatePortal = null;
        if (gate != null) {
            List<NavMeshLevelGatePortal> portals = getNavMesh().getLevelGatePortals(gate);
            // Only the first gate portal is used; with none, the last movement gets no portal.
            gatePortal = portals.isEmpty() ? null : portals.get(0);
        }
        // The last movement stays in the target vertex and runs from the final portal middle, or
        // from the start if there were no edges, to the destination.
        data.addMovement(new NavMeshPlainMovement(target, target, gatePortal, previous, to));
        return data;
    }
}
