/*
 * Attaches pedestrian movement state to an engine agent and decides, call by call, whether the
 * pedestrian model or the engine's own movement places that agent. While settings are present and
 * the pedestrian is not frozen, the model owns the position: stepped() advances the base position,
 * and refreshPosition shows it between steps by adding the elapsed share of the offset, while the
 * engine's move, jump and speed setters throw. Otherwise those calls go to the superclass, and the
 * base position is copied back from the agent. Size is kept as a diameter in meters and speeds in
 * meters per second. The rest of the class holds route, behavior, queue, wait, area and level
 * state that other classes in the package read and change through package-private accessors.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityContinuousDelegate;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Path2D;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PedExtension extends ExtEntityContinuousDelegate<ExtEntity> implements IPedestrian, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These references are transient and marked for the engine's custom serialization, so default
     * Java serialization does not write them.
     */
    @MireMexCustomSerialization
    private transient PedSettings settings;
    @MireMexCustomSerialization
    private transient PedLevel_xjal level;
    @MireMexCustomSerialization
    private transient PedGroup group;

    @MireMexCustomSerialization
    private transient PedAreaDescriptor areaDescriptor;

    /**
     * NaN means no fixed heading, and updateRotation then turns the agent toward its route target.
     */
    private double heading;
    private double diameter;
    private final Point position;
    private double baseComfortableSpeed;
    private double preferredSpeed;

    /**
     * The motion's speed, in meters per second, is what getSpeed and getVelocity report while the
     * model is active.
     */
    private final PedMotion motion;
    private final PedMotion auxMotion;
    private final PedRoute route;

    /**
     * Displacement added to the base position in proportion to the time elapsed in the current
     * step. setFrozen resets it to zero.
     */
    private final Point offset;

    private boolean groupFormationEnabled;

    private PedDynamics dynamics = new PedDynamics();

    private AgentListener listener;

    /**
     * LinkedHashSet keeps insertion order and ignores duplicate nodes.
     */
    private final Set<AreaNode> areaNodes = new LinkedHashSet<>();

    Position agentPosition = new Position();

    /**
     * Starts at -1 so the first updatePosition always refreshes, unless the model time is itself
     * -1.
     */
    private double lastUpdateTime = -1;

    private LevelState levelState;

    private AreaContext context;

    PedExtension(Agent agent) {
        super(agent);
        position = new Point();

        motion = new PedMotion();
        auxMotion = new PedMotion();
        route = new PedRoute();
        groupFormationEnabled = true;
        // Both start as NaN: no fixed heading and no preferred speed until one is set.
        heading = Double.NaN;
        preferredSpeed = Double.NaN;
        offset = new Point();
    }

    @Override
    public PedSettings getSettings() {
        return settings;
    }

    @Override
    public PedGroup getGroup() {
        return group;
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    @Override
    public double getDiameter() {
        return diameter;
    }

    @Override
    public double getDiameter(LengthUnits units) {
        // Converts the stored meter value into the requested units. With a diameter of 0.5 and
        // centimeters requested, the result is 50.
        return LengthUnits.METER.convertTo(getDiameter(), units);
    }

    @Override
    public void setDiameter(double diameter) {
        this.diameter = diameter;
    }

    @Override
    public void setDiameter(double d, LengthUnits units) {
        setDiameter(units.convertTo(d, LengthUnits.METER));
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    @Override
    public double getRadius() {
        return diameter * 0.5;
    }

    @Override
    public double getRadius(LengthUnits units) {
        return LengthUnits.METER.convertTo(getRadius(), units);
    }

    /**
     * Stores twice the value as the diameter, so setRadius(0.25) makes the diameter 0.5.
     */
    @Override
    public void setRadius(double d) {
        diameter = d * 2;
    }

    @Override
    public void setRadius(double d, LengthUnits units) {
        setRadius(units.convertTo(d, LengthUnits.METER));
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    @Override
    public double getComfortableSpeed() {
        // A group leader reports the group's comfortable speed rather than its own base value.
        // Other members and ungrouped pedestrians get the base value.
        if (group != null && group.getLeader() == getAgent()) {
            return group.getComfortableSpeed();
        }
        return baseComfortableSpeed;
    }

    double getBaseComfortableSpeed() {
        return baseComfortableSpeed;
    }

    @Override
    public double getComfortableSpeed(SpeedUnits units) {
        return SpeedUnits.MPS.convertTo(getComfortableSpeed(), units);
    }

    @Override
    public void setComfortableSpeed(double d) {
        // NaN and values outside 0 to 10 mps are reported through error with the allowed range.
        if (Double.isNaN(d) || d < 0.000 || d > 10) {
            error(Messages.ValidationMessage.PARAMETER_SHOULD_BE_IN_RANGE.formatMessage("comfortableSpeed", "0 mps", "10 mps"));
        }
        setBaseComfortableSpeed(d);
        // The group is told after the base value changes, so it can recompute the speed it gives
        // its leader.
        if (group != null)
            group.updateComfortableSpeed();
    }

    void setBaseComfortableSpeed(double baseComfortableSpeed) {
        this.baseComfortableSpeed = baseComfortableSpeed;
    }

    @Override
    public void setComfortableSpeed(double d, SpeedUnits units) {
        setComfortableSpeed(units.convertTo(d, SpeedUnits.MPS));
    }

    @Override
    public double getX() {
        return getAgent().getX();
    }

    @Override
    public double getY() {
        return getAgent().getY();
    }

    @Override
    public double getZ() {
        return getAgent().getZ();
    }

    void setPreferredSpeed(double preferredSpeed) {
        this.preferredSpeed = preferredSpeed;
    }

    double getPreferredSpeed() {
        return preferredSpeed;
    }

    /**
     * Freezing hands control to the engine's movement. Zeroing velocity and offset stops leftover
     * motion or interpolation from carrying over.
     */
    void setFrozen(boolean z) {
        dynamics.setFrozen(z);
        if (z) {
            getMotion().setVelocity(0.0, 0.0);
            getOffset().setLocation(0.0, 0.0, 0.0);
        }
    }

    boolean isFrozen() {
        return dynamics.isFrozen();
    }

    void setGhost(boolean z) {
        dynamics.setGhost(z);
    }

    boolean isGhost() {
        return dynamics.isGhost();
    }

    void setSteering(boolean z) {
        dynamics.setSteering(z);
    }

    boolean isSteering() {
        return dynamics.isSteering();
    }

    void setSettings(PedSettings settings) {
        this.settings = settings;
    }

    PedLevel_xjal getPedLevel() {
        return level;
    }

    void setLevel(PedLevel_xjal level) {
        // Setting the same level again does nothing. A null level is stored, but neither the
        // agent's level nor its position is touched.
        if (this.level == level) {
            return;
        }

        this.level = level;
        if (level != null) {
            getAgent().setLevel(level.markup);
            // Called after the agent's level changes so the shown position is recomputed at once.
            refreshPosition();
        }
    }

    PedAreaDescriptor getAreaDescriptor() {
        return areaDescriptor;
    }

    void setAreaDescriptor(PedAreaDescriptor areaDescriptor) {
        this.areaDescriptor = areaDescriptor;
    }

    void setGroup(PedGroup group) {
        this.group = group;
    }

    public boolean isGroupFormationEnabled_xjal() {
        return groupFormationEnabled;
    }

    public void setGroupFormationEnabled_xjal(boolean groupFormationEnabled) {
        this.groupFormationEnabled = groupFormationEnabled;
    }

    PedDynamics getDynamics() {
        return dynamics;
    }

    public double getMass() {
        return dynamics.getMass();
    }

    public void setMass(double d) {
        dynamics.setMass(d);
    }

    public double getRelaxationTime() {
        return dynamics.getRelaxationTime();
    }

    public void setRelaxationTime(double d) {
        dynamics.setRelaxationTime(d);
    }

    void setHeading(double heading) {
        this.heading = heading;
    }

    double getHeading() {
        return heading;
    }

    Point getOffset() {
        return offset;
    }

    PedMotion getMotion() {
        return motion;
    }

    PedMotion getAuxMotion() {
        return auxMotion;
    }

    PedRoute getRoute() {
        return route;
    }

    NodeTarget getRouteTarget() {
        return route.getTarget();
    }

    Point getPosition() {
        return position;
    }

    /**
     * These setters move only the base position. The displayed position follows on the next
     * refresh.
     */
    void setBasePosition(double x, double y) {
        position.setLocation(x, y);
    }

    void setBasePosition(double x, double y, double z) {
        position.setLocation(x, y, z);
    }

    void setBasePosition(Point point) {
        position.setLocation(point);
    }

    void setBaseLocation(Point point) {
        position.setLocation(point);
    }

    void setBaseZ(double z) {
        position.z = z;
    }

    Point getAbsolutePosition() {
        // The offset is added in full here, and z comes from the base position alone.
        return new Point(position.x + offset.x, position.y + offset.y, position.z);
    }

    double metersToPixels(double d) {
        return getSpace().getScale().toPixels(d, AgentConstants.METER);
    }

    double pixelsToMeters(double d) {
        return getSpace().getScale().toLengthUnits(d, AgentConstants.METER);
    }

    @Override
    public void updatePosition() {
        // Without a space there is nothing to place the agent in. A second call at the same model
        // time is skipped, so each time point refreshes once.
        if (getSpace() == null) {
            return;
        }

        if (getAgent().time() == lastUpdateTime) {
            return;
        }

        refreshPosition();
    }

    void refreshPosition() {
        // Records the time first so updatePosition skips any further calls at this model time.
        lastUpdateTime = getAgent().time();
        if (!isFrozen() && settings != null) {
            // interpolate the offset by the part of the current step already elapsed
            double d = getTimeFactor();
            // For example, with a base x of 100, an offset x of 4 and half the step gone, the
            // agent is placed at x 102.
            agentPosition.x = position.x + offset.x * d;
            agentPosition.y = position.y + offset.y * d;
            agentPosition.z = position.z + offset.z * d;
            updateRotation();
            agentPosition.rotation = heading;
            getAgent().setPosition(agentPosition);
        } else {
            // In the engine-driven case the superclass places the agent, and its coordinates are
            // copied into the base position so the model resumes from there later.
            super.updatePosition();
            agentPosition.x = getX();
            agentPosition.y = getY();
            agentPosition.z = getZ();
            position.x = agentPosition.x;
            position.y = agentPosition.y;
            position.z = agentPosition.z;
        }
    }

    private void updateRotation() {
        if (!Double.isNaN(heading)) {
            getAgent().setRotation(heading);
        } else {
            // Faces the route target. With no target both differences are zero, and atan2(0, 0)
            // gives rotation 0.
            double dx = getTargetX() - getX();
            double dy = getTargetY() - getY();
            getAgent().setRotation(Math.atan2(dy, dx));
        }
    }

    /**
     * Returns meters when frozen or without settings, and pixels via the space scale otherwise.
     */
    double getScaledDiameter() {
        if (isFrozen() || settings == null) {
            return getDiameter();
        }

        return metersToPixels(getDiameter());
    }

    double getScaledRadius() {
        if (isFrozen() || settings == null) {
            return getRadius();
        }

        return metersToPixels(getRadius());
    }

    private double getTimeFactor() {
        // The fraction of the current step already elapsed. With a 0.1 s step that began at 5.0 s
        // and a current time of 5.05 s, the result is 0.5.
        return (settings.time(AgentConstants.SECOND) - settings.getLastStepTime()) / settings.getStepDuration();
    }

    @Override
    public double getTargetX() {
        // While the model is active, the target is the route target's point, or the current
        // position if there is no target.
        if (!isFrozen() && settings != null) {
            if (route.getTarget() == null) {
                return getX();
            }
            return route.getTarget().getPoint().x;
        }
        return super.getTargetX();
    }

    @Override
    public double getTargetY() {
        if (!isFrozen() && settings != null) {
            if (route.getTarget() == null) {
                return getY();
            }
            return route.getTarget().getPoint().y;
        }
        return super.getTargetY();
    }

    @Override
    public double getTargetZ() {
        // Under the model the target z is always the current z.
        if (!isFrozen() && settings != null) {
            return getZ();
        }
        return super.getTargetZ();
    }

    @Override
    public double getVelocity() {
        if (!isFrozen() && settings != null) {
            // Converts meters per second into pixels per model time unit. At 1.2 m/s, 10 pixels
            // per meter and 1 model time unit per second, the result is 12.
            double toPixels = getSpace().getScale().toPixels(1.0, LengthUnits.METER);
            double toModelTime = getSpace().toModelTime(1.0, TimeUnits.SECOND);
            return (motion.getSpeed() * toPixels) / toModelTime;
        }
        return super.getVelocity();
    }

    @Override
    public void setVelocity(double d) {
        // While the model is active, speed and velocity are derived from the motion and cannot be
        // set directly.
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.setVelocity(d);
    }

    @Override
    public double getSpeed() {
        if (!isFrozen() && settings != null) {
            return motion.getSpeed();
        }
        return super.getSpeed();
    }

    @Override
    public void setSpeed(double d) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.setSpeed(d);
    }

    @Override
    public void setSpeed(double d, SpeedUnits units) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.setSpeed(d, units);
    }

    public double getSpeed(SpeedUnits units) {
        if (!isFrozen() && settings != null) {
            return SpeedUnits.MPS.convertTo(motion.getSpeed(), units);
        }
        return super.getSpeed(units);
    }

    @Override
    public void moveTo(double x, double y) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.moveTo(x, y);
    }

    @Override
    public void moveTo(double x, double y, double z) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.moveTo(x, y, z);
    }

    @Override
    public void moveTo(double x, double y, double z, Path3D path3D) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.moveTo(x, y, z, path3D);
    }

    @Override
    public void moveTo(double x, double y, Path2D path2D) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.moveTo(x, y, path2D);
    }

    @Override
    public void moveTo(Point point) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.moveTo(point);
    }

    @Override
    public void moveTo(Point point, Path3D path3D) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.moveTo(point, path3D);
    }

    @Override
    public void moveToNearestAgent(Iterable<? extends Agent> agents) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.moveToNearestAgent(agents);
    }

    @Override
    public void jumpTo(double x, double y) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.jumpTo(x, y);
    }

    @Override
    public void jumpTo(double x, double y, double z) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.jumpTo(x, y, z);
    }

    @Override
    public void jumpTo(Point point) {
        if (!isFrozen() && settings != null) {
            throw new UnsupportedOperationException();
        }
        super.jumpTo(point);
    }

    @Override
    public Color getColor() {
        // Group members other than the leader show the leader's color, so a group appears in one
        // color.
        if (group != null && group.getLeader() != getAgent()) {
            return group.getLeader().getColor();
        } else {
            return super.getColor();
        }
    }

    @MireMexInternalAPI
    public ShapeTopLevelPresentationGroup createDefaultAnimation() {
        // The settings must be set here. The presentation is selectable only when click selection
        // is allowed.
        return new ShapeTopLevelPresentationGroup(getAgent(), true, 0, 0, 0, 0,
            new Object[]{getSettings().allowPedestrianSelectionByClick
                ? new SelectablePedPresentation(getAgent())
                : new PlainPedPresentation(getAgent())});
    }

    @MireMexInternalAPI
    public boolean onClick() {
        // Returns true only when the click was used to select this pedestrian.
        if (getSettings().allowPedestrianSelectionByClick) {
            getSettings().selectPed(getAgent());
            return true;
        }
        return false;
    }

    void updateGoTo() {
        // The cast is reached only when the route's behavior type is GO_TO.
        if (getRoute().getBehaviorType() == PedConstants.BehaviorType.GO_TO) {
            GoToBehavior behavior = (GoToBehavior) getRoute().getBehavior();
            behavior.update();
        }
    }

    AgentListener getListener() {
        return listener;
    }

    void setListener(AgentListener listener) {
        this.listener = listener;
    }

    static PedExtension getPedExtension(Agent agent) {
        // Returns the pedestrian extension the engine holds for this agent.
        return agent.ext(PedExtension.class);
    }

    static PedExtension findPedExtension(Agent agent) {
        return agent.ext(PedExtension.class);
    }

    PedLevelSystem getLevelSystem() {
        // Needs a level to be set first, since the level system is read through it.
        return level.getLevelSystem();
    }

    LevelState getLevelState() {
        return levelState;
    }

    void setLevelState(LevelState levelState) {
        this.levelState = levelState;
    }

    AreaContext getContext() {
        return context;
    }

    void setContext(AreaContext context) {
        this.context = context;
    }

    Set<AreaNode> getAreaNodes() {
        return areaNodes;
    }

    double getCollisionRadius() {
        // The meter radius plus a fixed margin from PedConstants, used as the pedestrian's
        // collision size.
        return getRadius(AgentConstants.METER) + PedConstants.RADIUS_MARGIN;
    }

    private final java.util.List<GoToBehavior> behaviors = new java.util.ArrayList<>();
    private boolean ignoreObstacles;
    /** Meters walked since the pedestrian came under the movement model. */
    private double travelDistance;
    /** Set when a go-to route (re)starts; while set, the velocity is aimed at the route's waypoint once. */
    private double startMark = Double.NaN;
    private final Point previousPosition = new Point();

    /** The go-to behaviors the pedestrian follows now, the latest last. */
    java.util.List<GoToBehavior> getBehaviors() {
        return behaviors;
    }

    /** While set, the pedestrian walks through walls and other pedestrians. */
    void setIgnoreObstacles(boolean ignoreObstacles) {
        this.ignoreObstacles = ignoreObstacles;
    }

    boolean isIgnoreObstacles() {
        return ignoreObstacles;
    }

    double getTravelDistance() {
        return travelDistance;
    }

    double getStartMark() {
        return startMark;
    }

    void setStartMark(double startMark) {
        this.startMark = startMark;
    }

    /** The base position before the last movement step. */
    Point getPreviousPosition() {
        return previousPosition;
    }

    /** A movement step moved the base position from where it was by (dx, dy) pixels. */
    void stepped(double dx, double dy) {
        // The old base position is saved before the move. A step of dx 3 and dy 4 pixels adds the
        // meter length of 5 pixels to the travel distance.
        previousPosition.setLocation(position);
        position.setLocation(position.x + dx, position.y + dy, position.z);
        travelDistance += pixelsToMeters(Math.hypot(dx, dy));
    }

    private final java.util.List<PedQueueSlot> slots = new java.util.ArrayList<>();
    private final java.util.List<PedQueueAssignment> queueAssignments = new java.util.ArrayList<>();
    private final java.util.List<WaitCommand> waitCommands = new java.util.ArrayList<>();

    /** The places the pedestrian holds in walking queues. */
    java.util.List<PedQueueSlot> getSlots() {
        return slots;
    }

    /** The queue paths the pedestrian is assigned to. */
    java.util.List<PedQueueAssignment> getQueueAssignments() {
        return queueAssignments;
    }

    /** The waits the pedestrian is given. */
    java.util.List<WaitCommand> getWaitCommands() {
        return waitCommands;
    }

    private final PedMotion2 areaModifiers = new PedMotion2();
    private final AreaMemberships areaMemberships = new AreaMemberships();
    private boolean passageBlocked;
    private boolean onQueuePath;

    /** How the area the pedestrian walks in changes its walking. */
    PedMotion2 getAreaModifiers() {
        return areaModifiers;
    }

    AreaMemberships getAreaMemberships() {
        return areaMemberships;
    }

    /** Set while the pedestrian waits at a passage it may not pass (an elevator door). */
    void setPassageBlocked(boolean passageBlocked) {
        this.passageBlocked = passageBlocked;
    }

    /** Set while the pedestrian stands in a walking queue. */
    void setOnQueuePath(boolean onQueuePath) {
        this.onQueuePath = onQueuePath;
    }

    private PedRoute2 levelRoute;

    /** The way from one level to another the pedestrian is on, or null. */
    PedRoute2 getLevelRoute() {
        return levelRoute;
    }

    void setLevelRoute(PedRoute2 levelRoute) {
        this.levelRoute = levelRoute;
    }

    private bl elevatorLinkState;

    /** What links the pedestrian to the elevator it leaves; made at the first request. */
    bl getElevatorLinkState() {
        // Built with this pedestrian's agent only when first asked for and then reused.
        if (elevatorLinkState == null)
            elevatorLinkState = new bl(getAgent());
        return elevatorLinkState;
    }

    /** The elevator that holds the pedestrian at its door, or null. */
    ElevatorController_xjal<?> getElevatorLink() {
        // Reads the link without creating its state, so it returns null until getElevatorLinkState
        // has been called.
        return elevatorLinkState == null ? null : elevatorLinkState.getElevator();
    }
}
