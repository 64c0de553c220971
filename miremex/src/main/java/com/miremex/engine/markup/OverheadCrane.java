/*
 * Models an overhead crane made of one or more bridges, keeping its layout (runway length, crane
 * width and height, bridge width, safety gap, rotation), its colors and its 3D drawing styles.
 * Nearly all runtime behavior is forwarded to a library descriptor that is bound back to this
 * markup through setMarkup(this): movement, bridge state, speeds, statistics, failures and
 * maintenance. Bridges are attached to the crane, and doInitialize later sorts them by initial
 * offset and renumbers their indices. Crane-level shortcuts without a bridge argument act on the
 * first bridge and call error when there is more than one bridge. Setters raise presentation
 * flags, and collectAttributes emits only the attribute groups whose flags are set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.GeometryUtils;
import com.miremex.engine.internal.InternalUtils;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IMaterialFallible;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.IOverheadCraneDescriptor;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeInspect;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.function.Consumer;

/**
 * Overhead crane markup with one or more bridges; the crane logic is
 * delegated to a library descriptor.
 */
public class OverheadCrane<T extends Agent> extends Crane<T> implements AbstractPositionalMarkup, HasBoundingRectangle,
        IMaterialFallible {
    /**
     * Serialization ID
     */
    private static final long serialVersionUID = 2983161125600883962L;

    /**
     * Holds the crane's runtime logic; every per-bridge query, event handler and statistic below
     * forwards here. Both constructors call setMarkup(this) before anything else uses it, and the
     * codegen constructor creates one from the factory when passed null, so the field is set after
     * either constructor.
     */
    private IOverheadCraneDescriptor<T> descriptor;

    /**
     * Crane width.
     */
    private LengthValue craneWidth = new LengthValue(10, AgentConstants.METER);

    /**
     * Crane height.
     */
    private LengthValue craneHeight = new LengthValue(10, AgentConstants.METER);

    /**
     * Limit runway travel distance.
     */
    private LengthValue runwayLength = new LengthValue(20, AgentConstants.METER);

    /**
     * Bridge width.
     */
    private LengthValue bridgeWidth = new LengthValue(1, AgentConstants.METER);

    /**
     * Minimal safety gap.
     */
    private LengthValue safetyGap = new LengthValue(1, AgentConstants.METER);

    /**
     * Crane rotation
     */
    private double rotation;

    /**
     * Bridges of the crane.
     */
    private List<OverheadCraneBridge> bridges;

    /**
     * Facility's color.
     */
    private Color color = UtilitiesColor.goldenRod;

    /**
     * Trolley's color
     */
    private Color trolleyColor = UtilitiesColor.gray;

    // for 3D environment
    private OverheadCraneDrawingType type = AgentConstants.OVERHEAD_CRANE_GANTRY;
    /**
     * Girder/runway style for the 3D view, set alongside type; both setters raise FLAG_GEOMETRY,
     * so both styles are re-emitted together with the other geometry attributes.
     */
    private OverheadCraneGirderDrawingType girderType = AgentConstants.OVERHEAD_CRANE_GIRDER_DOUBLE_TIE;

    /**
     * Whether the crane counts as an obstacle. The codegen constructor takes it from hasTyped, and
     * setObstacle can change it only before initialization because of ensureNotInitialized.
     */
    private boolean obstacle;

    /**
     * Constructs new facility.
     */
    public OverheadCrane() {
        // The default constructor builds a single-bridge crane whose sizes come from the field
        // initializers (10 m wide, 10 m high, 20 m runway, 1 m bridge, 1 m gap).
        descriptor = IMaterialLibraryDescriptorFactory.create(IOverheadCraneDescriptor.class);
        descriptor.setMarkup(this);
        OverheadCraneBridge bridge = new OverheadCraneBridge();
        // The list must exist before addBridge runs, because addBridge both appends the bridge and
        // attaches it to this crane.
        bridges = new ArrayList<>();
        addBridge(bridge);
    }

    @MireMexInternalCodegenAPI
    public OverheadCrane(Agent owner, ShapeDrawMode shapeDrawMode, boolean doBind, boolean hasTyped,
                         IOverheadCraneDescriptor<T> descriptor, double xInitial, double yInitial,
                         double zInitial, double rotationInitial, double runwayLength, double craneWidth,
                         double craneHeight, double bridgeWidth, double safetyGap, Color color, Color trolleyColor,
                         OverheadCraneDrawingType type, OverheadCraneGirderDrawingType girderType, OverheadCraneBridge... bridges) {
        super(owner, shapeDrawMode, doBind);
        // Position comes from the plain x, y, z arguments, and rotation is stored directly in
        // radians without raising FLAG_GEOMETRY.
        super.setXYZ(new Point(xInitial, yInitial, zInitial));
        rotation = rotationInitial;
        // A null descriptor is replaced by the factory default, so the codegen path ends up with a
        // bound descriptor just like the default constructor.
        if (descriptor == null) {
            descriptor = IMaterialLibraryDescriptorFactory.create(IOverheadCraneDescriptor.class);
        }
        this.descriptor = descriptor;
        this.descriptor.setMarkup(this);
        // Plain double sizes are applied with setInitial to the LengthValue objects that the field
        // initializers created in meters.
        this.runwayLength.setInitial(runwayLength);
        this.craneWidth.setInitial(craneWidth);
        this.craneHeight.setInitial(craneHeight);
        this.bridgeWidth.setInitial(bridgeWidth);
        this.safetyGap.setInitial(safetyGap);
        this.color = color;
        this.trolleyColor = trolleyColor;
        this.type = type;
        this.girderType = girderType;
        this.obstacle = hasTyped;
        // Bridges passed here are not attached on this path; doInitialize attaches them and sorts
        // them.
        this.bridges = InternalUtils.toList(bridges);
    }

    /**
     * Orders bridges by initial bridge offset in meters and then makes each bridge's index match
     * its list position. For example, offsets 12, 3 and 7 end up in the order 3, 7, 12 with
     * indices 0, 1, 2.
     */
    private void sortBridges() {
        Collections.sort(bridges, Comparator.comparingDouble(b -> b.getInitialBridgeOffset(AgentConstants.METER)));
        for (int i = 0; i < bridges.size(); i++) {
            bridges.get(i).setIndex(i);
        }
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        // Attaches every bridge, including those from the codegen constructor that were never
        // attached, and only then sorts, so indices follow offset order.
        bridges.forEach(bridge -> bridge.attachToCrane(this));
        sortBridges();
    }

    @Override
    public void setLevel(Level level) {
        // Each bridge gets the crane's level as well, so level-dependent data of bridges matches
        // the crane.
        super.setLevel(level);
        for(OverheadCraneBridge bridge : bridges) {
            bridge.setLevel(level);
        }
    }

    /**
     * The list of only the agents currently present in the crane.
     */
    public List<Agent> getAgents() {
        return descriptor.getAgents();
    }

    /**
     * Works only before initialization because of ensureNotInitialized. The bridge is appended
     * unsorted, and its final position and index come from sortBridges during doInitialize.
     */
    public void addBridge(OverheadCraneBridge bridge) {
        ensureNotInitialized();
        bridges.add(bridge);
        bridge.attachToCrane(this);
    }

    /**
     * Returns list of the agents currently present in the crane's queue.
     */
    public List<Agent> getAgentsInQueue() {
        return descriptor.getAgentsInQueue();
    }

    /**
     * Bridge event callbacks are passed straight to the descriptor, which owns the crane's state
     * machine.
     */
    public void onBridgeMovementFinished(OverheadCraneBridge bridge) {
        descriptor.onBridgeMovementFinished(bridge);
    }

    public void onTargetReached(OverheadCraneBridge bridge) {
        descriptor.onTargetReached(bridge);
    }

    public void onBridgeStateChange(T agent, OverheadCraneBridge bridge, OverheadCraneBridgeState state) {
        descriptor.onBridgeStateChange(agent, bridge, state);
    }

    /**
     * Each per-bridge query from here on returns whatever the descriptor computes for that bridge,
     * with no local caching.
     */
    @MireMexInternalAPI
    public OverheadCraneBridgeState getState(OverheadCraneBridge b) {
        return descriptor.getState(b);
    }

    @MireMexInternalAPI
    public Point getTargetPoint(OverheadCraneBridge b) {
        return descriptor.getTargetPoint(b);
    }

    @MireMexInternalAPI
    public Agent getAgent(OverheadCraneBridge b) {
        return descriptor.getAgent(b);
    }

    @MireMexInternalAPI
    public double getPriority(OverheadCraneBridge b) {
        return descriptor.getPriority(b);
    }

    @MireMexInternalAPI
    public BridgeDirection getDirection(OverheadCraneBridge b) {
        return descriptor.getDirection(b);
    }

    @MireMexInternalAPI
    public double getBridgeDistanceTo(OverheadCraneBridge b, Point point, LengthUnits unit) {
        return descriptor.getBridgeDistanceTo(b, point, unit);
    }

    @MireMexInternalAPI
    public List<OverheadCraneBridge> getBridgesOnRouteTo(OverheadCraneBridge b, Point point) {
        return descriptor.getBridgesOnRouteTo(b, point);
    }

    @MireMexInternalAPI
    public List<Agent> getQueue(Crane<Agent> c) {
        return descriptor.getQueue(c);
    }

    @MireMexInternalAPI
    public double getCurrentBridgeOffset(OverheadCraneBridge b, LengthUnits unit) {
        return descriptor.getCurrentBridgeOffset(b, unit);
    }

    @MireMexInternalAPI
    public double getCurrentTrolleyOffset(OverheadCraneBridge b, LengthUnits unit) {
        return descriptor.getCurrentTrolleyOffset(b, unit);
    }

    @MireMexInternalAPI
    public double getCurrentHookOffset(OverheadCraneBridge b, LengthUnits unit) {
        return descriptor.getCurrentHookOffset(b, unit);
    }

    @MireMexInternalAPI
    public void attachAgentAnimation(OverheadCraneBridge bridge, T agent) {
        descriptor.attachAgentAnimation(bridge, agent);
    }

    @MireMexInternalAPI
    public void detachAgentAnimation(OverheadCraneBridge bridge) {
        descriptor.detachAgentAnimation(bridge);
    }

    @MireMexInternalAPI
    public Position getHookPosition(OverheadCraneBridge bridge) {
        return descriptor.getHookPosition(bridge);
    }

    @MireMexInternalAPI
    public Position getBridgePosition(OverheadCraneBridge bridge) {
        return descriptor.getBridgePosition(bridge);
    }

    @MireMexInternalAPI
    public Position getTrolleyPosition(OverheadCraneBridge bridge) {
        return descriptor.getTrolleyPosition(bridge);
    }

    /**
     * Crane-level initial positions read or write the first bridge. With more than one bridge,
     * error(...) is called first, and with an empty bridge list get(0) throws
     * IndexOutOfBoundsException.
     */
    public double getInitialTrolleyPosition(LengthUnits unit) {
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method");
        }
        return bridges.get(0).getInitialTrolleyOffset(unit);
    }

    public double getInitialHookPosition(LengthUnits unit) {
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method");
        }
        return bridges.get(0).getInitialHookOffset(unit);
    }

    public double getInitialBridgePosition(LengthUnits unit) {
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method");
        }
        return bridges.get(0).getInitialBridgeOffset(unit);
    }

    /**
     * The setters follow the same first-bridge rule as the getters above and delegate the offset
     * change to that bridge.
     */
    public void setInitialHookPosition(double position, LengthUnits unit) {
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method");
        }
        bridges.get(0).setInitialHookOffset(position, unit);
    }

    public void setInitialBridgePosition(double position, LengthUnits unit) {
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method");
        }
        bridges.get(0).setInitialBridgeOffset(position, unit);
    }

    public void setInitialTrolleyPosition(double position, LengthUnits unit) {
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method");
        }
        bridges.get(0).setInitialTrolleyOffset(position, unit);
    }

    @MireMexInternalAPI
    public boolean canArriveAt(OverheadCraneBridge bridge, Point target) {
        return descriptor.canArriveAt(bridge, target);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void updateDynamicProperties() {
        // Refreshes each bridge's dynamic properties first and then marks the crane dirty once for
        // the whole batch.
        bridges.forEach(b -> b.updateDynamicProperties());
        notifyDirtyState();
    }

    @Override
    @MireMexInternalAPI
    public boolean isReady() {
        // isReady, onLoading, onUnloading, isFailed, fail and repair without a bridge argument all
        // follow the same rule: error(...) is called for more than one bridge, and then the first
        // bridge is used.
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
        }
        return isReady(bridges.get(0));
    }

    @Override
    @MireMexInternalAPI
    public void onLoading(T agent) {
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
        }
        onLoading(bridges.get(0), agent);
    }

    /**
     * Per-bridge variants skip the bridge-count check and are the ones to use on multi-bridge
     * cranes.
     */
    public void onLoading(OverheadCraneBridge bridge, T agent) {
        descriptor.onLoading(bridge, agent);
    }

    @Override
    @MireMexInternalAPI
    public void onUnloading(T agent) {
        if(bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
        }
        onUnloading(bridges.get(0), agent);
    }

    public void onUnloading(OverheadCraneBridge bridge, T agent) {
        descriptor.onUnloading(bridge, agent);
    }

    public void onRelease(OverheadCraneBridge bridge, T agent) {
        descriptor.onRelease(bridge, agent);
    }

    public void onSeize(OverheadCraneBridge bridge, T agent) {
        descriptor.onSeize(bridge, agent);
    }

    @Override
    public boolean contains(double x, double y) {
        // Moves the query point into crane-local coordinates: it is translated by the crane origin
        // and then rotated by -rotation. The runway then lies along local X and the width along
        // local Y.
        Point pLocal = new Point(x - getX(), y - getY());
        GeometryUtils.rotate(0, 0, pLocal, Math.sin(-rotation), Math.cos(-rotation));
        // Bounds are inclusive on all four edges. With the origin at (10, 20), rotation 0, runway
        // 20 and width 10, the point (25, 25) becomes local (15, 5) and is inside, while (31, 25)
        // becomes (21, 5) and is outside.
        if (pLocal.x >= 0 && pLocal.x <= getRunwayLength() &&
                pLocal.y >= 0 && pLocal.y <= getCraneWidth()) {
            return true;
        }
        return false;
    }

    @MireMexInternalAPI
    public void resetStats(OverheadCraneBridge bridge) {
        descriptor.resetStats(bridge);
    }

    @MireMexInternalAPI
    public double getUtilization(OverheadCraneBridge bridge) {
        return descriptor.getUtilization(bridge);
    }

    /**
     * Package-private MTBF/MTTR accessors for a bridge, in default units or in a given unit, for
     * use by bridge code in this package.
     */
    @MireMexInternalAPI
    double getBridgeMttr(OverheadCraneBridge bridge) {
        return descriptor.mttr(bridge);
    }

    @MireMexInternalAPI
    double getBridgeMtbf(OverheadCraneBridge bridge) {
        return descriptor.mtbf(bridge);
    }

    @MireMexInternalAPI
    double getBridgeMtbf(OverheadCraneBridge bridge, TimeUnits unit) {
        return descriptor.mtbf(bridge, unit);
    }

    @MireMexInternalAPI
    double getBridgeMttr(OverheadCraneBridge bridge, TimeUnits unit) {
        return descriptor.mttr(bridge, unit);
    }

    /**
     * These overloads limit MTBF/MTTR to a single downtime block.
     */
    @MireMexInternalAPI
    public double mtbf(OverheadCraneBridge bridge, IDowntime<?> downtime) {
        return descriptor.mtbf(bridge, downtime);
    }

    @MireMexInternalAPI
    public double mtbf(OverheadCraneBridge bridge, IDowntime<?> downtime, TimeUnits unit) {
        return descriptor.mtbf(bridge, downtime, unit);
    }

    @MireMexInternalAPI
    public double mttr(OverheadCraneBridge bridge, IDowntime<?> downtime) {
        return descriptor.mttr(bridge, downtime);
    }

    @MireMexInternalAPI
    public double mttr(OverheadCraneBridge bridge, IDowntime<?> downtime, TimeUnits unit) {
        return descriptor.mttr(bridge, downtime, unit);
    }

    @Override
    @MireMexInternalAPI
    public boolean isFailed() {
        if (bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
        }
        return isFailed(bridges.get(0));
    }

    @Override
    @MireMexInternalAPI
    public void fail() {
        if (bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
        }
        fail(bridges.get(0));
    }

    @Override
    @MireMexInternalAPI
    public void repair() {
        if (bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
        }
        repair(bridges.get(0));
    }

    @MireMexInternalAPI
    public boolean isFailed(OverheadCraneBridge bridge) {
        return descriptor.isFailed(bridge);
    }

    @MireMexInternalAPI
    public boolean isReady(OverheadCraneBridge bridge) {
        return descriptor.isReady(bridge);
    }

    @MireMexInternalAPI
    public void fail(OverheadCraneBridge bridge) {
        descriptor.fail(bridge);
    }

    @MireMexInternalAPI
    public void repair(OverheadCraneBridge bridge) {
        descriptor.repair(bridge);
    }

    @MireMexInternalAPI
    public boolean isLoaded(OverheadCraneBridge bridge) {
        return descriptor.isLoaded(bridge);
    }

    public Position getAbsoluteHookPosition(OverheadCraneBridge bridge) {
        // When the descriptor has no position yet (null), the bridge's initial hook point is
        // placed into world coordinates using the crane origin and rotation. Unlike the
        // no-argument overload, no level height is added here.
        Position p = descriptor.getAbsoluteHookPosition(bridge);
        if(p == null) {
            Point hookPoint = bridge.getInitialHookPoint();
            PresentationUtils.transformPoint(hookPoint, getX(), getY(), rotation, 1, 1);
            p = new Position(hookPoint, getRotation(), 0);
        }
        return p;
    }

    /**
     * initialHookPositionZ and animate are only passed through; the descriptor decides how the
     * move is carried out.
     */
    @MireMexInternalAPI
    public void moveBridge(OverheadCraneBridge bridge, Point to, double initialHookPositionZ, boolean animate) {
        descriptor.moveBridge(bridge, to, initialHookPositionZ, animate);
    }

    @MireMexInternalAPI
    public void moveBridgeByProgram(OverheadCraneBridge bridge, CraneProgram program) {
        descriptor.moveBridgeByProgram(bridge, program);
    }

    @MireMexInternalAPI
    public CraneProgram getBridgeProgram(OverheadCraneBridge bridge) {
        return descriptor.getBridgeProgram(bridge);
    }

    @MireMexInternalAPI
    public int numberOfAgentsHandled(OverheadCraneBridge bridge) {
        return descriptor.numberOfAgentsHandled(bridge);
    }

    @MireMexInternalAPI
    public int numberOfConflicts(OverheadCraneBridge bridge) {
        return descriptor.numberOfConflicts(bridge);
    }

    @MireMexInternalAPI
    public double totalTravelledDistance(OverheadCraneBridge bridge, LengthUnits unit) {
        return descriptor.totalTravelledDistance(bridge, unit);
    }

    @MireMexInternalAPI
    public double totalTransportationDistance(OverheadCraneBridge bridge, LengthUnits unit) {
        return descriptor.totalTransportationDistance(bridge, unit);
    }

    @MireMexInternalAPI
    public double totalDistanceInConflict(OverheadCraneBridge bridge, LengthUnits unit) {
        return descriptor.totalDistanceInConflict(bridge, unit);
    }

    @MireMexInternalAPI
    public double totalTravellingTime(OverheadCraneBridge bridge, TimeUnits unit) {
        return descriptor.totalTravellingTime(bridge, unit);
    }

    @MireMexInternalAPI
    public double averageCycleTime(OverheadCraneBridge bridge, TimeUnits unit) {
        return descriptor.averageCycleTime(bridge, unit);
    }

    @MireMexInternalAPI
    public double timeInState(OverheadCraneBridge bridge, OverheadCraneBridgeState state, TimeUnits unit) {
        return descriptor.timeInState(bridge, state, unit);
    }

    @MireMexInternalAPI
    public double totalTimeInConflicts(OverheadCraneBridge bridge, TimeUnits unit) {
        return descriptor.totalTimeInConflicts(bridge, unit);
    }


    /**
     * Retrieve the descriptor of the crane
     */
    @MireMexInternalAPI
    public IOverheadCraneDescriptor<T> getLibraryDescriptor() {
        // Exposes the live descriptor rather than a copy, so callers share its state with this
        // crane.
        return descriptor;
    }

    public OverheadCraneMovementMode getMovementMode() {
        return descriptor.getMovementMode();
    }

    /**
     * Returns the crane type
     */
    public OverheadCraneDrawingType getType() {
        return type;
    }

    /**
     * For 3D environment: Returns the physical description of the crane girder/runway.
     *
     * @return the crane girder/runway - {@linkplain OverheadCraneGirderDrawingType}
     */
    public OverheadCraneGirderDrawingType getGirderType() {
        return girderType;
    }

    /**
     * Color of the crane body.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Changes the color of the crane body.
     *
     * @param color an instance of {@linkplain Color}.
     */
    public void setColor(Color color) {
        // Equal colors return early, so FLAG_CRANE_COLOR is raised, and crane-color re-emitted,
        // only on a real change.
        if (Objects.equals(color, this.color)) {
            return;
        }
        this.color = color;
        this.setFlag(PresentationUtils.FLAG_CRANE_COLOR);
    }

    /**
     * Color of the crane trolley.
     */
    public Color getTrolleyColor() {
        return trolleyColor;
    }

    /**
     * Changes the color of the trolley.
     */
    public void setTrolleyColor(Color trolleyColor) {
        if (Objects.equals(trolleyColor, this.trolleyColor)) {
            return;
        }
        this.trolleyColor = trolleyColor;
        this.setFlag(PresentationUtils.FLAG_TROLLEY_COLOR);
    }

    /**
     * Change the drawing type of the crane for 3D environment.
     *
     * @param overheadCraneDrawingType - the crane type - {@linkplain OverheadCraneDrawingType}
     */
    public void setType(OverheadCraneDrawingType overheadCraneDrawingType) {
        // Drawing types are compared with ==, and an actual change raises FLAG_GEOMETRY, which
        // makes collectAttributes resend every geometry attribute, 3d-type included.
        if (this.type == overheadCraneDrawingType) {
            return;
        }
        this.type = overheadCraneDrawingType;
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Change the girder/runway drawing type of the crane for 3D environment.
     *
     * @param overheadCraneDrawingType - the girder/runway type - {@linkplain OverheadCraneGirderDrawingType}
     */
    public void setGirderType(OverheadCraneGirderDrawingType overheadCraneDrawingType) {
        if (this.girderType == overheadCraneDrawingType) {
            return;
        }
        this.girderType = overheadCraneDrawingType;
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Rotation in radians of the crane on the canvas.
     */
    @Override
    public double getRotation() {
        return rotation;
    }

    /**
     * Crane width.
     */
    public double getCraneWidth() {
        // getValue(this) reads the width without an explicit unit, while the overload below
        // converts through getSpace() into the requested unit.
        return craneWidth.getValue(this);
    }

    public double getCraneWidth(LengthUnits unit) {
        return craneWidth.getValue(getSpace(), unit);
    }

    /**
     * Sets the crane width.
     */
    public void setCraneWidth(double width, LengthUnits unit) {
        // Unlike bridge width and safety gap, crane width and height can still be changed after
        // initialization; each change raises FLAG_GEOMETRY.
        craneWidth.setValue(width, unit);
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Sets the crane height.
     */
    public void setCraneHeight(double height, LengthUnits unit) {
        craneHeight.setValue(height, unit);
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Length bounds the crane moves within.
     */
    public double getRunwayLength() {
        return runwayLength.getValue(this);
    }

    public double getRunwayLength(LengthUnits unit) {
        return runwayLength.getValue(getSpace(), unit);
    }

    /**
     * Length bounds the crane moves withing.
     *
     * @param runwayLength the length to set for the crane runway.
     */
    public void setRunwayLength(double runwayLength, LengthUnits unit) {
        // A new runway length changes the area that contains and getBoundingRectangle use, as well
        // as the runway-length attribute.
        this.runwayLength.setValue(runwayLength, unit);
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Sets the rotation in radians of the crane on the canvas.
     * At 0 the crane runway is drawn along the X axis.
     *
     * @param rotation The rotation value, in radians.
     */
    public void setRotation(double rotation) {
        // No equality check here: every call raises FLAG_GEOMETRY, even when the value is
        // unchanged.
        this.rotation = rotation;
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Returns the first bridge's initial hook point in space's units.
     */
    @Override
    @MireMexInternalAPI
    public Point getInitialHookPoint() {
        // Always uses the first bridge and, unlike the other single-bridge shortcuts, has no
        // bridge-count check.
        return bridges.get(0).getInitialHookPoint();
    }

    /**
     * Returns the first bridge's initial hook point.
     */
    @Override
    @MireMexInternalAPI
    public Point getInitialHookPoint(LengthUnits unit) {
        return this.bridges.get(0).getInitialHookPoint(unit);
    }

    public List<OverheadCraneBridge> getBridges() {
        // A read-only view of the live list, so it shows later changes but cannot be used to add,
        // remove or reorder bridges.
        return Collections.unmodifiableList(bridges);
    }

    public int getNumberOfBridges() {
        return bridges.size();
    }

    public OverheadCraneBridge getBridge(int index) {
        // Index follows list order, which after doInitialize matches ascending initial bridge
        // offset and each bridge's own index.
        return bridges.get(index);
    }

    public double getBridgeWidth() {
        return bridgeWidth.getValue(this);
    }

    public double getBridgeWidth(LengthUnits unit) {
        return bridgeWidth.getValue(getSpace(), unit);
    }

    /**
     * Sets the bridge width.
     *
     * @param bridgeWidth bridge width value to set.
     * @param unit - a length unit.
     */
    public void setBridgeWidth(double bridgeWidth, LengthUnits unit) {
        // Bridge width and safety gap are fixed once the crane is initialized;
        // ensureNotInitialized guards both setters.
        ensureNotInitialized();
        this.bridgeWidth.setValue(bridgeWidth, unit);
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    public double getSafetyGap() {
        return safetyGap.getValue(this);
    }

    public double getSafetyGap(LengthUnits unit) {
        return safetyGap.getValue(getSpace(), unit);
    }

    public void setSafetyGap(double safetyGap, LengthUnits unit) {
        ensureNotInitialized();
        this.safetyGap.setValue(safetyGap, unit);
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Hook position.
     */
    @MireMexInternalAPI
    public Point getCurrentHookPosition() {
        // Hook position from the descriptor, or the first bridge's initial hook point when the
        // descriptor returns null. The crane is marked dirty after the read.
        if (bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
        }
        Point p = resolveHookPoint(bridges.get(0));
        notifyDirtyState();
        return p;
    }

    @MireMexInternalAPI
    public Point getCurrentHookPosition(OverheadCraneBridge bridge) {
        Point p = resolveHookPoint(bridge);
        notifyDirtyState();
        return p;
    }

    @Override
    @MireMexInternalAPI
    public Position getAbsoluteHookPosition() {
        if (bridges.size() > 1) {
            error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
        }
        Position p = descriptor.getAbsoluteHookPosition(bridges.get(0));
        if(p == null) {
            Point hookPoint = getInitialHookPoint();
            PresentationUtils.transformPoint(hookPoint, getX(), getY(), rotation, 1, 1);
            p = new Position(hookPoint, getRotation(), 0);
        }
        // The level's Z is added to the Position object itself, so the height is relative to the
        // level when a level is set and unchanged when it is null.
        p.z += getLevel() != null ? getLevel().getZ() : 0;
        return p;
    }

    private Point resolveHookPoint(OverheadCraneBridge bridge) {
        // Falls back to the bridge's initial hook point when the descriptor has no current
        // position, so the result is not null as long as that initial point is not null.
        Point currentHookPosition = descriptor.getCurrentHookPosition(bridge);
        if(currentHookPosition != null) {
            return currentHookPosition;
        }
        return bridge.getInitialHookPoint();
    }

    public void setAccelerationEnabled(boolean value) {
        descriptor.setAccelerationEnabled(value);
    }

    public double trolleySpeed(T agent, boolean loaded, SpeedUnits speedUnit) {
        // trolleySpeed, hoistSpeed and bridgeSpeed are aliases that return the descriptor's
        // maximum speed for the agent and load state.
        return getMaximumTrolleySpeed(agent, loaded, speedUnit);
    }

    public double getMaximumTrolleySpeed(T agent, boolean loaded, SpeedUnits speedUnit) {
        return descriptor.trolleySpeed(agent, loaded, speedUnit);
    }

    public double hoistSpeed(T agent, boolean loaded, SpeedUnits speedUnit) {
        return getMaximumHoistSpeed(agent, loaded, speedUnit);
    }

    public double getMaximumHoistSpeed(T agent, boolean loaded, SpeedUnits speedUnit) {
        return descriptor.hoistSpeed(agent, loaded, speedUnit);
    }

    public double bridgeSpeed(T agent, boolean loaded, SpeedUnits speedUnit) {
        return getMaximumBridgeSpeed(agent, loaded, speedUnit);
    }

    public double getMaximumBridgeSpeed(T agent, boolean loaded, SpeedUnits speedUnit) {
        return descriptor.bridgeSpeed(agent, loaded, speedUnit);
    }

    public double getCurrentHoistSpeed(OverheadCraneBridge bridge, SpeedUnits speedUnit) {
        return descriptor.getCurrentHoistSpeed(bridge, speedUnit);
    }

    public double getCurrentTrolleySpeed(OverheadCraneBridge bridge, SpeedUnits speedUnit) {
        return descriptor.getCurrentTrolleySpeed(bridge, speedUnit);
    }

    public double getCurrentBridgeSpeed(OverheadCraneBridge bridge, SpeedUnits speedUnit) {
        return descriptor.getCurrentBridgeSpeed(bridge, speedUnit);
    }

    public void setMovementMode(OverheadCraneMovementMode mode) {
        descriptor.setMovementMode(mode);
    }

    public double trolleyDeceleration(T agent, boolean loaded, AccelerationUnits accUnit) {
        // When acceleration is disabled, all four acceleration/deceleration accessors return 0
        // without asking the descriptor.
        return this.isAccelerationEnabled() ? descriptor.trolleyDeceleration(agent, loaded, accUnit) : 0;
    }

    public double trolleyAcceleration(T agent, boolean loaded, AccelerationUnits accUnit) {
        return this.isAccelerationEnabled() ? descriptor.trolleyAcceleration(agent, loaded, accUnit) : 0;
    }

    public double bridgeDeceleration(T agent, boolean loaded, AccelerationUnits accUnit) {
        return this.isAccelerationEnabled() ? descriptor.bridgeDeceleration(agent, loaded, accUnit) : 0;
    }

    public double bridgeAcceleration(T agent, boolean loaded, AccelerationUnits accUnit) {
        return this.isAccelerationEnabled() ? descriptor.bridgeAcceleration(agent, loaded, accUnit) : 0;
    }

    @MireMexInternalAPI
    public void validateInitialPosition(OverheadCraneBridge bridge, double position) {
        descriptor.validateInitialPosition(bridge, position);
    }

    @Override
    @MireMexInternalAPI
    public double getStatisticsStartTime() {
        return descriptor.getStatisticsStartTime();
    }

    /**
     * Returns the crane utilization.
     */
    @Override
    public double getUtilization() {
        return descriptor.getUtilization();
    }

    @Override
    public void resetStats() {
        descriptor.resetStats();
    }

    /**
     * Returns the total number of agents handled by the crane.
     */
    public int numberOfAgentsHandled() {
        // Sums the descriptor's per-bridge counts; with two bridges that handled 4 and 6 agents
        // the result is 10, and an empty list gives 0.
        return bridges.stream().mapToInt(bridge -> {
            return numberOfAgentsHandled(bridge);
        }).sum();
    }

    public void setObstacle(boolean obstacle) {
        ensureNotInitialized();
        this.obstacle = obstacle;
    }

    /**
     * Crane height in the given units.
     *
     * @param unit - a length unit
     * @return craneHeight
     */
    @Override
    public double getCraneHeight(LengthUnits unit) {
        return craneHeight.getValue(getSpace(), unit);
    }

    @Override
    public double getCraneHeight() {
        return craneHeight.getValue(this);
    }

    @MireMexInternalAPI
    public boolean isLoaded() {
        if(bridges.size() > 1) {
            error("Method allowable only for OverheadCrane with one bridge. Use the method of Bridge.");
        }
        return isLoaded(bridges.get(0));
    }

    public boolean isAccelerationEnabled() {
        return descriptor.isAccelerationEnabled();
    }

    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        // Builds the unrotated runway-by-width rectangle from the crane origin and rotates its
        // corners about that origin. With origin (10, 20), runway 20 and width 10, the corners
        // before rotation are (10,20), (30,20), (30,30) and (10,30).
        Point[] set = new Point[4];
        double xmin = getX();
        double xmax = getX() + getRunwayLength();
        double ymin = getY();
        double ymax = getY() + getCraneWidth();
        set[0] = new Point(xmin, ymin);
        set[1] = new Point(xmax, ymin);
        set[2] = new Point(xmax, ymax);
        set[3] = new Point(xmin, ymax);
        GeometryUtils.rotatePoints(getX(), getY(), set, rotation);
        return new BoundingRectangle(set);
    }

    public boolean isObstacle() {
        return obstacle;
    }

    @Override
    protected String getSvgElementName() {
        return "MarkupOverheadCrane";
    }

    @Override
    public void resetSVGState(SVGElement compiledElement, boolean selected, Consumer<SVGCommand> addCommand) {
        // Bridges without an inspect shape are skipped; the bridges' inspect states are reset
        // before the crane's own SVG state.
        for (OverheadCraneBridge bridge : bridges) {
            ShapeInspect inspect = bridge.getInspect();
            if (inspect == null) {
                continue;
            }
            inspect.resetSVGState(compiledElement, selected, addCommand);
        }
        super.resetSVGState(compiledElement, selected, addCommand);
    }

    // animation part of a model
    @Override
    @MireMexInternalAPI
    public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode shapeDrawMode, boolean selected,
                                          SVGElement containerElement, SVGElement producer, boolean requestMotion) {
        // The crane's own element is updated first, then each bridge's inspect shape receives the
        // same commands list. The return value is the crane element only.
        SVGElement element = super.updateSVGProperties(commands, shapeDrawMode, selected, containerElement, producer,
                requestMotion);
        for (OverheadCraneBridge bridge : bridges) {
            ShapeInspect inspect = bridge.getInspect();
            if (inspect == null) {
                continue;
            }
            inspect.updateSVGProperties(commands, shapeDrawMode, selected, containerElement, producer, requestMotion);
        }
        return element;
    }

    @Override
    public SVGElement findSVGElement(long oid) {
        // Searches the crane's own elements first, then each bridge in list order, and returns the
        // first match, or null if nothing matches.
        SVGElement element = super.findSVGElement(oid);
        if (element != null) {
            return element;
        }
        for (OverheadCraneBridge bridge : bridges) {
            element = bridge.findSVGElement(oid);
            if (element != null) {
                return element;
            }
        }
        return null;
    }

    @Override
    protected void collectAttributes(List<String> attributeKeys, List<String> attributeValues) {
        super.collectAttributes(attributeKeys, attributeValues);
        // All layout attributes are emitted together whenever FLAG_GEOMETRY is set, so a change to
        // any single size resends the full geometry.
        if (hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
            StringJoiner sj = new StringJoiner(" ");
            // One SVG color per bridge, space-separated, in the same list order as the
            // bridge-x/trolley-y/hook-z values below.
            bridges.stream().map(b -> SharedUtils.svgColor(b.getBridgeColor())).forEach(sj::add);
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "bridge-colors", sj);
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "crane-height", getCraneHeight());
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "crane-width", getCraneWidth());
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "crane-safety-gap", getSafetyGap());
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "runway-length", getRunwayLength());
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "bridge-width", getBridgeWidth());
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "rail-color",
                    this.type == AgentConstants.OVERHEAD_CRANE_GANTRY ? (color == null ? color : UtilitiesColor.gray) : color);
            // Sends the pixel length of one meter from the owner, so the renderer can scale the 3D
            // model.
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "3d-to-pixels", owner.toPixels(1, LengthUnits.METER));
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "3d-type", this.type);
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "girder-type",  this.girderType);
        }
        if (hasFlag(PresentationUtils.FLAG_CRANE_COLOR)) {
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "crane-color", color);
        }
        if (hasFlag(PresentationUtils.FLAG_TROLLEY_COLOR)) {
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "trolley-color", trolleyColor);
        }
        // For each bridge in list order, its hook point is split into three space-separated lists.
        // With hooks at (5, 2, 3) and (15, 4, 1), bridge-x holds the formatted 5 and 15, trolley-y
        // holds 2 and 4, and hook-z holds 3 and 1.
        if (hasFlag(PresentationUtils.FLAG_BRIDGE_POSITIONS)) {
            StringJoiner xSj = new StringJoiner(" ");
            StringJoiner ySj = new StringJoiner(" ");
            StringJoiner zSj = new StringJoiner(" ");
            for (OverheadCraneBridge bridge : bridges) {
                Point point = resolveHookPoint(bridge);
                xSj.add(SharedUtils.svgNumberFormat(point.x));
                ySj.add(SharedUtils.svgNumberFormat(point.y));
                zSj.add(SharedUtils.svgNumberFormat(point.z));
            }
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "bridge-x", xSj);
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "trolley-y", ySj);
            PresentationUtils.appendAttribute(attributeKeys, attributeValues, "hook-z", zSj);
        }
    }

    public IDowntime<?>[] getDowntimeBlocks() {
        return descriptor.getDowntimeBlocks();
    }

    public void setDowtimeBlocks(IDowntime<?>[] downtimeBlocks) {
        // Downtime blocks can be replaced only before initialization and are stored in the
        // descriptor, not in this class.
        ensureNotInitialized();
        descriptor.setDowntimeBlocks(downtimeBlocks);
    }

    /**
     * Package-private maintenance controls for one bridge and one downtime block, all handled by
     * the descriptor.
     */
    void restartMaintenance(OverheadCraneBridge bridge, IDowntime<?> downtime) {
        descriptor.restartMaintenanceTriggers(bridge, downtime);
    }

    void startMaintenance(OverheadCraneBridge bridge, IDowntime<?> downtime) {
        descriptor.startMaintenanceManually(bridge, downtime);
    }

    void stopMaintenance(OverheadCraneBridge bridge, IDowntime<?> downtime) {
        descriptor.stopMaintenanceManually(bridge, downtime);
    }

    boolean isMaintenanceActive(OverheadCraneBridge bridge, IDowntime<?> downtime) {
        return descriptor.isMaintenanceActive(bridge, downtime);
    }

    @MireMexInternalAPI
    public Object getPMLProxy(OverheadCraneBridge bridge) {
        // Returns the descriptor's proxy object for the bridge as an untyped Object.
        return descriptor.getPMLProxy(bridge);
    }

}
