/*
 * Holds each arriving agent in an embedded manual Delay while a robot controller serves a seize
 * task for it, and draws the block's icon with live counters. On entry the delay calls
 * onDelayEnter, which builds a SeizeInfo, stores it in infos, runs onEnter and queues the task at
 * the controller. The controller then reads the task's location, approach, duration and safe
 * height, calls robotSeized (which runs onSeize) and later processFinished, which stops the delay
 * so the agent leaves through out. On exit onDelayExit drops the task, tells the controller and
 * runs onExit. The delay and shapes are built in onStructureReady, doCreate configures the delay
 * and maps the ports, and doStart starts it.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.markup.Robot;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotEndEffector;
import com.miremex.engine.markup.RobotState;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.material_handling.Messages.ErrorMessage;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;

import java.awt.Font;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The block itself is what the controller and the delay call back into. As EntityLocationUpdater
 * it passes coordinate updates for its agents on to their controller through updateCoordinates.
 */
public class SeizeRobot<T extends Agent> extends MHLBlock_xjal implements EntityLocationUpdater {
    /**
     * Tasks of the agents currently in this block, in entry order. An entry is added when an agent
     * enters the delay and dropped on exit or remove(). contains(), toString() and
     * recalculatePriorities() read it.
     */
    public LinkedHashMap<Agent, SeizeInfo<T>> infos = new LinkedHashMap<>();

    // Seize task of one agent, queued at the robot controller
    private static class SeizeInfo<T extends Agent> implements IRobotTask<T>, Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The agent, owning block and controller are transient for standard Java serialization and
         * carry the MireMexCustomSerialization mark instead.
         */
        @MireMexCustomSerialization
        final transient T agent;
        @MireMexCustomSerialization
        final transient SeizeRobot owner;
        @MireMexCustomSerialization
        final transient RobotController_xjal controller;

        /**
         * These four fields start as null, which means "not computed yet". The boxed Double types
         * let null stand for that state, so each value is fetched from the block at most once per
         * task.
         */
        private ILocation sourceLocation;
        private RobotApproachType sourceApproachType;
        private Double processDuration;
        private Double safeHeight;

        /**
         * priority is what getPriority reports to the controller. index is the per-controller
         * sequence number assigned in the constructor.
         */
        private double priority;
        private int index;

        /**
         * Only the controller and priority are fixed here. Location, approach type, duration and
         * safe height are fetched later, the first time the controller asks, when the agent is
         * already stored in infos.
         */
        SeizeInfo(T agent, SeizeRobot owner) {
            this.agent = agent;
            this.owner = owner;
            // The agent is not in infos yet at this point, so controllerOf falls back to the
            // settings lookup by robot(agent).
            this.controller = owner.controllerOf(agent);
            if (controller != null) {
                // Post-increment gives each task made for one controller a distinct, increasing
                // index. The index stays 0 when no controller was found.
                this.index = controller.extraCount++;
            }
            // Priority is read once here. Only recalculatePriorities() refreshes it later.
            this.priority = owner.priority(agent);
        }

        @Override
        public T getAgent() {
            return agent;
        }

        @Override
        public ILocation sourceLocation() {
            // The location is resolved on first request and cached. Later changes to the
            // destination parameters do not affect this task.
            if (sourceLocation == null) {
                sourceLocation = owner.resolveDestination(agent);
            }
            return sourceLocation;
        }

        @Override
        public double getPriority() {
            return priority;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public RobotApproachType sourceApproachType() {
            if (sourceApproachType == null) {
                // Cached on first request, like sourceLocation.
                sourceApproachType = owner.approachType(agent);
            }
            return sourceApproachType;
        }

        /**
         * A seize task has only a source. Target location and target approach type are null, so
         * every location the robot needs comes from sourceLocation.
         */
        @Override
        public ILocation targetLocation() {
            return null;
        }

        @Override
        public RobotApproachType targetApproachType() {
            return null;
        }

        @Override
        public double processDurationInSeconds() {
            // Converted from minutes to seconds and cached. The default 1.0 minute gives 60.0.
            if (processDuration == null) {
                processDuration = owner.movementTime(agent, SECOND);
            }
            return processDuration;
        }

        /**
         * The robot does not take hold of the agent in this task.
         */
        @Override
        public boolean pickupAgent() {
            return false;
        }

        @Override
        public double safeHeightInMeters(RobotState previousState) {
            if (safeHeight == null) {
                // safeHeight(agent) is already in meters. previousState does not change the
                // result, and the value is cached after the first call.
                safeHeight = owner.safeHeight(agent);
            }
            return safeHeight;
        }

        /**
         * The task never asks for a different end effector, so getNewEndEffector is left null.
         */
        @Override
        public boolean isChangeEndEffector() {
            return false;
        }

        @Override
        public RobotEndEffector getNewEndEffector() {
            return null;
        }

        @Override
        public void robotSeized() {
            // Reports the controller's robot markup to the user callback.
            owner.onSeize(agent, controller.markup);
        }

        /**
         * Nothing is done when the process starts. Only the seize and finish events reach the
         * block.
         */
        @Override
        public void processStarted() {
        }

        @Override
        public void processFinished() {
            // Ending the manual delay lets the agent leave through out, which runs onDelayExit.
            owner.delay.stopDelay(agent);
        }

        /**
         * Marks the task as one that seizes a robot and does not release one. onDelayEnter reads
         * the agent's current controller to find an earlier seize.
         */
        @Override
        public boolean seizeRobot() {
            return true;
        }

        @Override
        public boolean releaseRobot() {
            return false;
        }

        /**
         * Lets the controller reach the owning block of the task.
         */
        @Override
        public Agent getBlock() {
            return owner;
        }
    }

    /**
     * Robot to seize for the agent. controllerOf uses it only when the agent has no stored task.
     */
    public Robot robot(final T agent) {
        SeizeRobot self = this;
        return null;
    }


    /**
     * Value is in minutes (see getUnitsOf_movementTime). The default is 1 minute.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MINUTE)
    public double movementTime(final T agent) {
        SeizeRobot self = this;
        return 1.0;
    }


    /**
     * Converts the minutes value into the requested units. Example: a movementTime of 1.5 asked
     * for in SECOND gives 90.0. SeizeInfo always asks for SECOND.
     */
    public final double movementTime(T agent, TimeUnits convertTo) {
        return MINUTE.convertTo(movementTime(agent), convertTo);
    }

    /**
     * Both unit getters report MINUTE. This matches the MINUTE source unit used by the conversion
     * above.
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_movementTime() {
        return MINUTE;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_movementTime() {
        return MINUTE;
    }

    /**
     * resolveDestination reads this value to pick which of the destination parameters below is
     * used. The others are ignored for that agent.
     */
    public ProcessByRobot.DestinationType destinationType(final T agent) {
        SeizeRobot self = this;
        // By default the destination is the seized agent itself.
        return DEST_AGENT;
    }

    /**
     * Used only for DEST_ATTRACTOR. The default null makes attractorLocation report that the
     * parameter is not specified.
     */
    public Attractor destinationAttractor(final T agent) {
        SeizeRobot self = this;
        return null;
    }


    /**
     * Used only for DEST_NODE. With null, nodeLocation reports the parameter as missing.
     */
    public Node destinationNode(final T agent) {
        SeizeRobot self = this;
        return null;
    }


    /**
     * Used only for DEST_CONVEYOR, together with the offset and offset-direction parameters below.
     */
    public ConveyorPath destinationConveyor(final T agent) {
        SeizeRobot self = this;
        return null;
    }


    /**
     * true measures destinationConveyorOffset from the conveyor start, false from its end.
     */
    public boolean destinationConveyorOffsetFromBeginning(final T agent) {
        SeizeRobot self = this;
        return true;
    }


    /**
     * Distance along the conveyor in meters. With the default 0.0 and the default
     * offset-from-beginning true, the location is the start of the conveyor.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double destinationConveyorOffset(final T agent) {
        SeizeRobot self = this;
        return 0.0;
    }


    /**
     * Converts from meters to the requested units. conveyorLocation asks for METER, so it gets the
     * value unchanged.
     */
    public final double destinationConveyorOffset(T agent, LengthUnits convertTo) {
        return METER.convertTo(destinationConveyorOffset(agent), convertTo);
    }

    /**
     * Both unit getters report METER. This matches the METER source unit of the conversion above.
     */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_destinationConveyorOffset() {
        return METER;
    }

    /**
     * Used only for DEST_POSITION_ON_CONVEYOR. The conveyor and the offset both come from this
     * object.
     */
    public PositionOnConveyor destinationPositionOnConveyor(final T agent) {
        SeizeRobot self = this;
        return null;
    }


    /**
     * The three coordinates are used only for DEST_XYZ. xyzLocation places them in the agent's
     * space. All three default to 0.0.
     */
    public double destinationX(final T agent) {
        SeizeRobot self = this;
        return 0.0;
    }


    public double destinationY(final T agent) {
        SeizeRobot self = this;
        return 0.0;
    }


    public double destinationZ(final T agent) {
        SeizeRobot self = this;
        return 0.0;
    }


    /**
     * Read once per task and cached in SeizeInfo.
     */
    public RobotApproachType approachType(final T agent) {
        SeizeRobot self = this;
        // The default is the nearest side. The value is cached by SeizeInfo.sourceApproachType.
        return ROBOT_APPROACH_NEAREST_SIDE;
    }

    /**
     * Meters. The default is 1.0 m. SeizeInfo caches this value, so a later change has no effect
     * on a task that has already read it.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double safeHeight(final T agent) {
        SeizeRobot self = this;
        return 1.0;
    }


    /**
     * Converts from meters. Example: with METER it returns the raw value, 1.0 by default.
     */
    public final double safeHeight(T agent, LengthUnits convertTo) {
        return METER.convertTo(safeHeight(agent), convertTo);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_safeHeight() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_safeHeight() {
        return METER;
    }

    /**
     * Read when the agent enters and again on recalculatePriorities().
     */
    public double priority(final T agent) {
        SeizeRobot self = this;
        return 0.0;
    }

    /**
     * Called after the task is stored in infos and before it is queued at the controller.
     */
    public void onEnter(final T agent) {
        SeizeRobot self = this;
    }


    /**
     * Called from SeizeInfo.robotSeized with the seized robot markup.
     */
    public void onSeize(final T agent, final Robot robot) {
        SeizeRobot self = this;
    }


    /**
     * Called after the controller has been told the agent left.
     */
    public void onExit(final T agent) {
        SeizeRobot self = this;
    }

    /**
     * Called only when remove() found the agent in the delay.
     */
    public void onRemove(final T agent) {
        SeizeRobot self = this;
    }


    /**
     * Only the base class values are reset. This block's parameters are methods, not fields, so
     * there is nothing of its own to reset here.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();

    }

    /**
     * Built once per class from SeizeRobot.class and shared by all instances through
     * getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors30 = createElementDescriptors(SeizeRobot.class);

    @Override
    @MireMexInternalCodegenAPI
    public Map<java.lang.String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors30;
    }

    @Override
    public Scale getScale() {
        return scale;
    }

    /**
     * Static and final, so every SeizeRobot shares one Scale of 10.0. getScale returns it.
     */
    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final Scale scale = new Scale(10.0);

    /**
     * Any other agent is named by the base class.
     */
    @Override
    public String getNameOf(final Agent obj) {
        // The embedded delay is reported under the name "delay".
        if (obj == delay) return "delay";
        return super.getNameOf(obj);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(final Agent obj) {
        return super.getAnimationSettingsOf(obj);
    }

    @Override
    public String getNameOf(final AgentList<?> alist) {
        return super.getNameOf(alist);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> alist) {
        return super.getAnimationSettingsOf(alist);
    }

    /**
     * Counts every agent in the block, whether queued or being served.
     */
    public int size() {
        return delay.size();
    }

    /**
     * Order matters here. The task is stored before onEnter so contains() and controllerOf see it
     * inside the callback. It is queued last, so the controller only gets a fully registered task.
     */
    private void onDelayEnter(final Delay<T> delay, final T agent, final double eventTime) {
        // An agent that already has a controller is reported as having a seized robot. The error
        // message names the agent, this block and that robot.
        RobotController_xjal agentRobot = RobotUtils.ext(agent).getController();
        if (agentRobot != null) {
            error(ErrorMessage.AGENT_ALREADY_HAVE_SEIZED_ROBOT.getText(), agent, getName(), agentRobot.markup.getName());
        }
        // Builds the task before it is stored. Its constructor looks up the controller through
        // robot(agent) and takes the current priority.
        SeizeInfo<T> info = new SeizeInfo<>(agent, this);
        if (info.controller == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("Robot"));
        }

        infos.put(agent, info);
        onEnter(agent);
        info.controller.addToQueue(info);
    }

    private void onDelayExit(final Delay<T> delay, final T agent) {
        // The task is dropped first. After that, contains() is false for this agent in onExit.
        SeizeInfo<T> info = infos.remove(agent);
        // The info is null when an agent leaves the delay without having been registered through
        // onDelayEnter.
        if (info == null) {
            error("Internal error: cannot find agent info");
        }
        // The controller is told the seize is complete before the user's onExit callback runs.
        info.controller.onAgentSeized(agent);
        onExit(agent);
    }

    /**
     * Called lazily from SeizeInfo.sourceLocation, after the agent is in infos. Its result is
     * cached there for the rest of the task.
     */
    private ILocation resolveDestination(T agent) {
        // Each destination type maps to one location class. The type is read per agent.
        if (destinationType(agent) == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationType"));
        }
        switch (destinationType(agent)) {
            case DEST_ATTRACTOR: return attractorLocation(agent);
            case DEST_NODE: return nodeLocation(agent);
            case DEST_CONVEYOR: return conveyorLocation(agent);
            case DEST_POSITION_ON_CONVEYOR: return positionOnConveyorLocation(agent);
            case DEST_XYZ: return xyzLocation(agent);
            // For DEST_AGENT the seized agent itself is the location.
            case DEST_AGENT: return agentLocation(agent);
            // Reached for a destination type outside the six handled cases. The error value is
            // thrown.
            default: throw error(ErrorMessage.UNSUPPORTED.format("destintation type"));
        }
    }

    /**
     * Delegates to the agent's controller and returns false when none is found. toDestination does
     * not affect the result.
     */
    @MireMexInternalLibraryAPI
    public boolean updateCoordinates(Agent agent, boolean toDestination) {
        RobotController_xjal controller = controllerOf((T) agent);
        if (controller != null) {
            return controller.updateCoordinates(agent);
        }
        return false;
    }

    /**
     * The attractor is wrapped as a location as is. No controller is involved, unlike
     * nodeLocation.
     */
    private LocationAttractor attractorLocation(T agent) {
        Attractor attractor = destinationAttractor(agent);
        if (attractor == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAttractor"));
        }
        return new LocationAttractor(attractor);
    }

    /**
     * The agent is in infos by the time this runs, so controllerOf returns the controller stored
     * in the task.
     */
    private LocationNode nodeLocation(T agent) {
        Node node = destinationNode(agent);
        if (node == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationNode"));
        }
        // The node point depends on the controller as well as on the node and agent.
        Point point = RobotUtils.resolveNodePoint(node, controllerOf(agent), agent);
        return new LocationNode(node, point);
    }

    /**
     * Reads the three coordinate parameters once each and combines them into one point.
     */
    private LocationXYZ xyzLocation(T agent) {
        double x = destinationX(agent);
        double y = destinationY(agent);
        double z = destinationZ(agent);
        Point point = new Point(x, y, z);

        // The point is placed in the agent's own space.
        return new LocationXYZ(agent.getSpace(), point);
    }

    /**
     * resolveDestination passes the seized agent, so object is that agent. The null check reports
     * a missing "destinationAgent".
     */
    private ILocation agentLocation(Agent object) {
        if (object == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAgent"));
        }
        return new LocationAgent(object);
    }

    /**
     * Validates the conveyor and a non-negative offset, then always builds the location with an
     * offset measured from the conveyor start.
     */
    private LocationConveyorOffset conveyorLocation(T agent) {
        ConveyorPath conveyor = destinationConveyor(agent);
        if (conveyor == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyor"));
        }
        // Offset in meters. A negative value is reported.
        double offset = destinationConveyorOffset(agent, METER);
        if (offset < 0) {
            error(ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationConveyorOffset", 0));
        }
        if (!destinationConveyorOffsetFromBeginning(agent)) {
            // Converts an offset from the end into one from the start. Example: a 10 m conveyor
            // with offset 3 from the end gives 7.
            offset = conveyor.length(METER) - offset;
        }
        return new LocationConveyorOffset(conveyor, offset);
    }

    /**
     * Unlike conveyorLocation, there is no negative-offset check here. The conveyor is taken from
     * the position, not from destinationConveyor.
     */
    private LocationConveyorOffset positionOnConveyorLocation(T agent) {
        PositionOnConveyor position = destinationPositionOnConveyor(agent);
        if (position == null) {
            error(ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationPositionOnConveyor"));
        }
        // The position's own offset in meters is used as is.
        // destinationConveyorOffsetFromBeginning is not applied here.
        double offset = position.getOffset(METER);
        return new LocationConveyorOffset(position.getConveyor(), offset);
    }


    /**
     * A stored task keeps the controller found at entry. Later changes to robot(agent) do not move
     * it.
     */
    private RobotController_xjal controllerOf(T agent) {
        SeizeInfo<T> info = infos.get(agent);
        // Example: during entry the agent is not yet stored, so the settings are asked for
        // robot(agent)'s controller. After infos.put the stored task's controller is returned.
        return (info != null) ? info.controller : getSettings().getController(robot(agent));
    }

    /**
     * Returns null when the agent is not in the delay. Otherwise the task leaves infos and the
     * controller queue. If it is the task in progress, that task is also cancelled.
     */
    @Override
    public T remove(Agent remove) {
        // delay.remove returns null when the agent is not in the delay, and in that case nothing
        // else changes.
        Agent agent = delay.remove(remove);
        if (agent != null) {
            // The task is removed from the block first and then from the controller's queue.
            SeizeInfo<T> info = infos.remove(remove);
            RobotController_xjal controller = info.controller;
            controller.remove(agent);
            // The controller's current task is compared by its agent. Only the task in progress is
            // cancelled.
            if (controller.currentInfo.getAgent() == agent) {
                controller.cancel(remove);
            }
            // onRemove runs after the controller has dropped the agent.
            onRemove((T) agent);
            return (T) agent;
        }
        return null;
    }

    /**
     * Same effect as SeizeInfo.processFinished: the agent leaves the manual delay.
     */
    protected void processFinished(Agent agent) {
        delay.stopDelay(agent);
    }

    /**
     * True from the moment onDelayEnter stores the task until onDelayExit or remove drops it. So
     * it holds during onEnter but not during onExit.
     */
    public boolean contains(Agent agent) {
        return infos.containsKey(agent);
    }

    /**
     * Example output with one agent in progress and two queued: the header line, In and Out
     * counts, "In progress: 'id'", "Seize queue contains: 2" and then two indented IDs.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append(getFullName()).append(": SeizeRobot\n");
        sb.append("  In:                   ").append(in.count()).append("\n");
        sb.append("  Out:                  ").append(out.count()).append("\n");
        sb.append("  In progress:          ");

        // An agent is "in progress" when its task is its controller's current task. All other
        // agents count as queued.
        int progress = 0;
        int queue = 0;
        StringBuilder sbQueue = new StringBuilder();
        for (SeizeInfo<T> info : infos.values()) {
            if (info.controller.currentInfo == info) {
                // Separates the IDs on the "In progress" line with commas, with none before the
                // first.
                if (progress != 0) {
                    sb.append(", ");
                }
                sb.append("'").append(info.agent.getId()).append("'");
                progress++;
            } else {
                queue++;
                // queue is incremented first, so at most 99 IDs are listed. With 150 queued, 99
                // are shown and then "...". With exactly 100, 99 are shown and then "...".
                if (queue < 100) {
                    sbQueue.append("    ").append(info.agent.getId()).append("\n");
                }
            }
        }

        // No task of this block is any controller's current task.
        if (progress == 0) {
            sb.append("None");
        }
        sb.append("\n");
        sb.append("  Seize queue contains: ").append(queue).append("\n");
        sb.append(sbQueue.toString());
        // The ellipsis appears whenever the list was cut. See the example above.
        if (queue >= 100) {
            sb.append("  ...\n");
        }

        return sb.toString();
    }

    /**
     * Only the stored values change. The controller sees them the next time it calls getPriority.
     * Tasks already seized are updated as well.
     */
    public void recalculatePriorities() {
        // Updates tasks already in progress as well as queued ones.
        infos.values().forEach(info -> info.priority = priority(info.agent));
    }

    /**
     * Created in onStructureReady, configured and created as an embedded block in doCreate, and
     * started in doStart. Agents wait in it for the whole seize.
     */
    public Delay<T> delay;

    /**
     * In doCreate, in is mapped to delay.in and out to delay.out, so agents flow through the
     * delay. in.count and out.count feed the icon counters.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * The block declares no statecharts.
     */
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    /**
     * Aliases so destination types can be written without the ProcessByRobot.DestinationType
     * prefix.
     */
    public static ProcessByRobot.DestinationType DEST_ATTRACTOR = ProcessByRobot.DestinationType.DEST_ATTRACTOR;
    public static ProcessByRobot.DestinationType DEST_NODE = ProcessByRobot.DestinationType.DEST_NODE;
    public static ProcessByRobot.DestinationType DEST_CONVEYOR = ProcessByRobot.DestinationType.DEST_CONVEYOR;
    public static ProcessByRobot.DestinationType DEST_POSITION_ON_CONVEYOR = ProcessByRobot.DestinationType.DEST_POSITION_ON_CONVEYOR;
    public static ProcessByRobot.DestinationType DEST_XYZ = ProcessByRobot.DestinationType.DEST_XYZ;
    public static ProcessByRobot.DestinationType DEST_AGENT = ProcessByRobot.DestinationType.DEST_AGENT;

    private double currentTime() {
        return time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(final Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * One 10 pt SansSerif font is used by all three counter texts.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoSize_Font = new Font("SansSerif", Font.PLAIN, 10);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;

    /**
     * Point offsets are relative to the shape's own position. (0,0), (10,10) and (10,0) give a
     * right triangle for the first info button.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        return new double[]{0.0, 10.0, 10.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[]{0.0, 10.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    /**
     * polyline37 and polyline38 use mirrored X offsets (+2 and −2) with the same Y offsets, so the
     * two lines are symmetric.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline37_pointsDX_xjal() {
        return new double[]{0.0, 2.0, 2.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline37_pointsDY_xjal() {
        return new double[]{0.0, 1.0, 6.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline37_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline38_pointsDX_xjal() {
        return new double[]{0.0, -2.0, -2.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline38_pointsDY_xjal() {
        return new double[]{0.0, 1.0, 6.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline38_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    /**
     * Three points form a triangle 10 wide and 6 high, with its apex at the shape's origin.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDX_xjal() {
        return new double[]{0.0, -5.0, 5.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDY_xjal() {
        return new double[]{0.0, 6.0, 6.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline1_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    /**
     * Four points trace the corners of a 10 by 7 box.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal() {
        return new double[]{0.0, 10.0, 10.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal() {
        return new double[]{0.0, 0.0, 7.0, 7.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0, 0.0};
    }

    /**
     * These are the same points as the first info button, so both buttons have the same triangle.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton1_pointsDX_xjal() {
        return new double[]{0.0, 10.0, 10.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton1_pointsDY_xjal() {
        return new double[]{0.0, 10.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton1_pointsDZ_xjal() {
        return new double[]{0.0, 0.0, 0.0};
    }

    /**
     * Filled in initStructure with the inherited levels plus this block's level. getLevels returns
     * it.
     */
    private Level[] levels27;

    /**
     * The timeTable argument is not read. Every setting except type and maximumCapacity takes the
     * delay's own default.
     */
    private void configureDelay(Delay<T> delay, TableInput timeTable) {
        // A MANUAL delay holds each agent until stopDelay is called. maximumCapacity keeps the
        // delay itself from limiting how many agents wait.
        delay.type = Delay.MANUAL;
        delay.capacity = delay._capacity_DefaultValue_xjal();
        delay.maximumCapacity = true;
        delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
        delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
        delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
        delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void configureDelayExtras(Delay<T> delay, TableInput timeTable) {
    }

    /**
     * This block adds no level elements.
     */
    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
        level.addAll(new LevelElement[]{});
    }

    /**
     * Shape ids are the values onShapeClick switches on. Each clickable shape's onClick passes its
     * constant.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 2;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 3;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoSize = 4;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 5;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 6;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 7;

    @MireMexInternalCodegenAPI
    protected static final int _rectangle = 8;

    @MireMexInternalCodegenAPI
    protected static final int _iconBarActive = 9;

    @MireMexInternalCodegenAPI
    protected static final int _polyline37 = 10;

    @MireMexInternalCodegenAPI
    protected static final int _polyline38 = 11;

    @MireMexInternalCodegenAPI
    protected static final int _polyline1 = 12;

    @MireMexInternalCodegenAPI
    protected static final int _rectangle25 = 13;

    @MireMexInternalCodegenAPI
    protected static final int _line77 = 14;

    @MireMexInternalCodegenAPI
    protected static final int _rectangle26 = 15;

    @MireMexInternalCodegenAPI
    protected static final int _line76 = 16;

    @MireMexInternalCodegenAPI
    protected static final int _polyline = 17;

    @MireMexInternalCodegenAPI
    protected static final int _line = 18;

    @MireMexInternalCodegenAPI
    protected static final int _group = 19;

    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 20;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton1 = 21;

    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine1 = 22;

    /**
     * One past the highest shape id used here, which is 22.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 23;

    // Info buttons toggle the counters, the info group hides them
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shape, int part, double x, double y) {
        // Shape ids match the _iconInfoButton, _iconInfo, _rectangle and _iconInfoButton1
        // constants. Both info buttons toggle the counters. A click on the info group only hides
        // them.
        switch (shape) {
            case 2:
                ShapePolyLine vShape23 = iconInfoButton;
                if (!isCountersVisible()) {
                    setCountersVisible(true);
                } else {
                    setCountersVisible(false);
                }
                return false;
            case 7:
                ShapeGroup vShape24 = iconInfo;
                setCountersVisible(false);
                return false;
            // A click on the main rectangle changes nothing and returns true, unlike the other
            // handled shapes.
            case 8:
                ShapeRectangle vShape25 = rectangle;
                return true;
            case 21:
                ShapePolyLine vShape26 = iconInfoButton1;
                if (!isCountersVisible()) {
                    setCountersVisible(true);
                } else {
                    setCountersVisible(false);
                }
                return false;
            // Ids this block does not handle go to the base class.
            default:
                return super.onShapeClick(shape, part, x, y);
        }
    }

    /**
     * Each update method runs from its shape's updateDynamicProperties before the base refresh, so
     * the values are set again on every refresh.
     */
    @MireMexInternalCodegenAPI
    private void updatePolyLineFill(ShapePolyLine vShape) {
        vShape.setFillColor(ConveyPresentationUtils.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateLineColor(ShapeLine vShape) {
        vShape.setColor(ColorConstants.white);
    }

    /**
     * Moves the size text to (20,−27) on each refresh, away from its construction position of
     * (35,−15). It then shows size(), the number of agents in the delay.
     */
    @MireMexInternalCodegenAPI
    private void updateSizeText(ShapeText vShape) {
        vShape.setX(20.0);
        vShape.setY(-27.0);
        vShape.setText(size());
    }

    @MireMexInternalCodegenAPI
    private void updateOutText(ShapeText vShape) {
        vShape.setX(41.0);
        vShape.setY(0.0);
        vShape.setText(out.count());
    }

    /**
     * The in counter sits at x −1 and the out counter at x 41, on either side of the 40-wide
     * rectangle.
     */
    @MireMexInternalCodegenAPI
    private void updateInText(ShapeText vShape) {
        vShape.setX(-1.0);
        vShape.setY(0.0);
        vShape.setText(in.count());
    }

    /**
     * The counter group is visible only while counters are turned on. The info buttons toggle this
     * in onShapeClick.
     */
    @MireMexInternalCodegenAPI
    private void updateIconInfoVisibility(ShapeGroup vShape) {
        vShape.setVisible(isCountersVisible());
    }

    /**
     * The fill depends only on whether any agent has ever entered through in.
     */
    @MireMexInternalCodegenAPI
    private void updateInRectangleFill(ShapeRectangle vShape) {
        vShape.setFillColor(ConveyPresentationUtils.fillColor(in.count() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateBarRectangle(ShapeRectangle vShape) {
        // The bar width is derived from a full width of 40, matching the rectangle it overlays.
        vShape.setWidth(ConveyPresentationUtils.activeBarWidth(this, size() > 0, 40.0));
        vShape.setFillColor(ConveyPresentationUtils.activeBarColor);
    }

    @MireMexInternalCodegenAPI
    private void updateButtonFill(ShapePolyLine vShape) {
        vShape.setFillColor(ConveyPresentationUtils.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateButtonLine(ShapeLine vShape) {
        vShape.setColor(ColorConstants.white);
    }

    /**
     * Empty until initStructure has run.
     */
    @Override
    public Level[] getLevels() {
        return levels27;
    }

    /**
     * Creates the leaf shapes. The groups that contain them are built later, in onInitDone, once
     * these fields exist.
     */
    @MireMexInternalCodegenAPI
    private void onBeforeInit() {
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 300.0, -315.0, 0.0, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updatePolyLineFill(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double clickX, double clickY) {
                return onShapeClick(_iconInfoButton, 0, clickX, clickY);
            }
        };
        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 300.0, -315.0, 0.0, ColorConstants.white, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateLineColor(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 35.0, -15.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
            @Override
            public void updateDynamicProperties() {
                updateSizeText(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                updateOutText(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 25.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                updateInText(this);
                super.updateDynamicProperties();
            }
        };
        // 40 by 30 and centred on the block origin. Example: x runs from −20 to 20 and y from −15
        // to 15.
        rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, -20.0, -15.0, 0.0, 0.0, null, ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateInRectangleFill(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double clickX, double clickY) {
                return onShapeClick(_rectangle, 0, clickX, clickY);
            }
        };
        // Starts 10 wide over the rectangle's left edge. updateBarRectangle resets the width on
        // each refresh.
        iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, -20.0, -15.0, 0.0, 0.0, null, ColorConstants.purple, 10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateBarRectangle(this);
                super.updateDynamicProperties();
            }
        };
        polyline37 = new ShapePolyLine(SHAPE_DRAW_2D, true, 9.943, -1.157, 0.0, ColorConstants.white, null, 3, _polyline37_pointsDX_xjal(), _polyline37_pointsDY_xjal(), _polyline37_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
        polyline38 = new ShapePolyLine(SHAPE_DRAW_2D, true, 3.943, -1.157, 0.0, ColorConstants.white, null, 3, _polyline38_pointsDX_xjal(), _polyline38_pointsDY_xjal(), _polyline38_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
        polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 7.0, 6.0, 0.0, null, ColorConstants.white, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID);
        rectangle25 = new ShapeRectangle(SHAPE_DRAW_2D, true, 5.0, -12.3, 0.0, 0.0, null, ColorConstants.white, 4.0, 3.0, 10.0, 1.0, LINE_STYLE_SOLID);
        line77 = new ShapeLine(SHAPE_DRAW_2D, true, 7.0, -8.3, 0.0, ColorConstants.white, 0.0, 4.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
        rectangle26 = new ShapeRectangle(SHAPE_DRAW_2D, true, 5.0, -3.3, 0.0, 0.0, null, ColorConstants.white, 4.0, 3.0, 10.0, 1.0, LINE_STYLE_SOLID);
        line76 = new ShapeLine(SHAPE_DRAW_2D, true, -4.0, -11.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
        polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -6.0, -5.0, 0.0, ColorConstants.white, null, 4, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
        line = new ShapeLine(SHAPE_DRAW_2D, true, -2.0, -5.0, 0.0, ColorConstants.white, 0.0, 6.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
        // A second info button at the same place with the same points as iconInfoButton, handled
        // by id 21.
        iconInfoButton1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 300.0, -315.0, 0.0, null, ColorConstants.purple, 3, _iconInfoButton1_pointsDX_xjal(), _iconInfoButton1_pointsDY_xjal(), _iconInfoButton1_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateButtonFill(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double clickX, double clickY) {
                return onShapeClick(_iconInfoButton1, 0, clickX, clickY);
            }
        };
        iconInfoButtonLine1 = new ShapeLine(SHAPE_DRAW_2D, true, 300.0, -315.0, 0.0, ColorConstants.white, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateButtonLine(this);
                super.updateDynamicProperties();
            }
        };
    }

    @MireMexInternalCodegenAPI
    private void onInitDone() {
        // The counter group collects the three counter texts, so hiding it hides all three.
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 270.0, -300.0, 0.0, 0.0, new Object[]{iconInfoSize, iconInfoOut, iconInfoIn}) {
            @Override
            public void updateDynamicProperties() {
                updateIconInfoVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double clickX, double clickY) {
                return onShapeClick(_iconInfo, 0, clickX, clickY);
            }
        };
        group = new ShapeGroup(this, SHAPE_DRAW_2D, true, -10.0, 2.0, 0.0, 0.0, new Object[]{polyline, line});
        // The main icon group. It nests group, so polyline and line are drawn with the rest of the
        // mnemonic.
        iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 290.0, -300.0, 0.0, 0.0, new Object[]{rectangle, iconBarActive, polyline37, polyline38, polyline1, rectangle25, line77, rectangle26, line76, group});
    }

    @MireMexInternalCodegenAPI
    private void createLevels() {

    }

    /**
     * The level must exist before levels27 is built and before the shapes are created.
     */
    private void initStructure() {
        level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
        // This block's level is appended after the inherited levels.
        levels27 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level});
        onBeforeInit();
    }

    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected ShapeText iconInfoSize;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle rectangle;
    protected ShapeRectangle iconBarActive;
    protected ShapePolyLine polyline37;
    protected ShapePolyLine polyline38;
    protected ShapePolyLine polyline1;
    protected ShapeRectangle rectangle25;
    protected ShapeLine line77;
    protected ShapeRectangle rectangle26;
    protected ShapeLine line76;
    protected ShapePolyLine polyline;
    protected ShapeLine line;
    protected ShapeGroup group;
    protected ShapeGroup iconMnemonic;
    protected ShapePolyLine iconInfoButton1;
    protected ShapeLine iconInfoButtonLine1;

    protected Level level;

    @MireMexInternalCodegenAPI
    @Override
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @MireMexInternalCodegenAPI
    @Override
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    /**
     * Names the two mapped ports. Any other port is named by the base class.
     */
    @MireMexInternalCodegenAPI
    @Override
    public java.lang.String getNameOf(final Port<?, ?> port) {
        if (port == in) return "in";
        if (port == out) return "out";
        return super.getNameOf(port);
    }

    public SeizeRobot(Engine root, Agent owner, AgentList<? extends SeizeRobot> population) {
        super(root, owner, population);
        // The delay and shapes are built right away, so the fields are usable before doCreate.
        onStructureReady();
    }

    /**
     * Resets plain variables after an owner change. For this block that method does nothing.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        resetPlainVariables();
    }

    /**
     * Rebuilds the delay, level and shapes the same way the three-argument constructor does.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        onStructureReady();
    }

    @MireMexInternalCodegenAPI
    private void onStructureReady() {
        // The delay must exist before initStructure and before any presentation reads size().
        delay = instantiate_delay_xjal();
        initStructure();
        resetPlainVariables();
    }

    /**
     * Protected, so a subclass can supply its own delay. The anonymous subclass routes the delay's
     * entry and exit into onDelayEnter and onDelayExit.
     */
    protected Delay<T> instantiate_delay_xjal() {
        return new Delay<T>(getEngine(), this, null) {
            @Override
            public void onEnter(T agent, double eventTime) {
                SeizeRobot.this.onDelayEnter(this, agent, eventTime);
            }

            @Override
            public void onExit(T agent) {
                SeizeRobot.this.onDelayExit(this, agent);
            }
        };
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
    }

    /**
     * Unlike the three-argument constructor, this one does not call onStructureReady, so delay and
     * shapes stay null until instantiateBaseStructure_xjal runs.
     */
    public SeizeRobot() {
        super();
    }

    @MireMexInternalCodegenAPI
    private void getTopBlock() {
    }

    /**
     * The order matters here. Groups are built after the leaf shapes and before the icon is
     * initialized with them. The level is initialized before the presentation that receives it.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        super.doCreate();
        getTopBlock();
        prepareVariables();
        Map _DataSet = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
        onInitDone();
        onLevelsCreated();
        level.initialize();
        // The presentation receives only this block's level.
        presentation.initialize_xjal(false, false, new Object[]{level});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        getTopBlock();
        // Only the top-level shapes are passed in. The rest are reached through the iconInfo and
        // iconMnemonic groups.
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.SeizeRobot.icon", "modelElementDescriptors"), true, true, new Object[]{iconInfoButton, iconInfoButtonLine, iconInfo, iconMnemonic, iconInfoButton1, iconInfoButtonLine1});
        // Y offset is -300 - 10 = -310.
        icon.setIconOffsets(270.0, -300.0 - 10.0);
        // The delay is configured before createAsEmbedded. The ports are mapped only after it is
        // created.
        configureDelay(delay, (TableInput) null);
        configureDelayExtras(delay, null);
        delay.createAsEmbedded();
        in.map(delay.in);
        out.map(delay.out);
        // Runs after the ports are mapped, so any initial conditions see a working in and out.
        setupInitialConditions_xjal(SeizeRobot.class);
        createLevels();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
        // The delay starts after this block's own start.
        delay.startAsEmbedded();
    }

    /**
     * Calls prepareVariables as doCreate does. For this block it does nothing.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        prepareVariables();
    }

    @MireMexInternalCodegenAPI
    private void prepareVariables() {
    }

    /**
     * Adds the delay to the embedded objects, so the engine treats it as part of this block.
     */
    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> _lst = super.getEmbeddedObjects();
        // super may return null, so a new list is made before the delay is added.
        if (_lst == null) _lst = new LinkedList<>();
        _lst.add(delay);
        return _lst;
    }

    /**
     * Narrows the base class results to SeizeRobot types. The casts are unchecked.
     */
    @Override
    public AgentList<? extends SeizeRobot> getPopulation() {
        return (AgentList<? extends SeizeRobot>) super.getPopulation();
    }

    @Override
    public List<? extends SeizeRobot> agentsInRange(double r) {
        return (List<? extends SeizeRobot>) super.agentsInRange(r);
    }

    /**
     * Ports and delay are released before the base class tears the agent down.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // Ports and delay are destroyed before the base class.
        in.onDestroy();
        out.onDestroy();
        delay.onDestroy();
        super.onDestroy();
    }

    /**
     * Finishing the block also finishes its embedded delay.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void doFinish() {
        super.doFinish();
        // The delay finishes after the base class finishes.
        delay.doFinish();
    }
}
