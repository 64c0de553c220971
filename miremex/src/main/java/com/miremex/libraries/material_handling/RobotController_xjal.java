/*
 * Drives one robot arm through pick, process and transport tasks for agents, turning each task
 * into a MoveTask of joint-angle segments that the kinematic controller plays one at a time, timed
 * by the single moveEvent timeout. addToQueue checks a task and then does one of three things:
 * starts it at once when the robot already holds the agent, preempts a lower-priority approach, or
 * stores it in pendingTasks. dispatchNextTask then seizes the agent of the highest-ranked pending
 * task and calls createMoveTask followed by executeCurrentTask. Each time a segment ends,
 * onMoveCompleted handles the mode that just finished, such as a pickup at the agent, the end of
 * work at the destination or going idle after the home move, and then starts the next segment. The
 * release methods hand the agent back and, when nothing is pending, plan a last move home or to a
 * location. changeState adds up the time spent in each state, and those totals feed the busy ratio
 * and the average processing time.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Point;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.Robot;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotState;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.material_handling.MoveTask.MoveMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static java.lang.Math.*;

public class RobotController_xjal
        extends MHLBlock_xjal {
    /**
     * Task being served now, or null when the robot is free; dispatchNextTask starts nothing new
     * while it is set, and executeCurrentTask reads its approach types for the source and
     * destination modes.
     */
    protected IRobotTask currentInfo;
    /**
     * Joint angles read right after kinematic.initialize in build; releaseToHome replays them as
     * the final POSTPROCESS segment, so the arm returns to its starting pose.
     */
    private double[] initialAngles;

    /**
     * Created in build from markup; it measures agents (height, length) and finds blocking and
     * boundary points used to place the tool near an agent.
     */
    private RobotHelper helper;
    int extraCount;

    /**
     * Tool point in robot-local coordinates, taken in build after initialization; releaseToHome
     * skips the safe-height lifts when the tool is already within precisionInPixels of it
     * horizontally.
     */
    private Point homePoint;

    /**
     * Insertion-ordered set of waiting tasks; adding the same task object twice keeps one entry,
     * and dispatchNextTask takes the maximum by priority comparator rather than the first entry.
     */
    private LinkedHashSet<IRobotTask> pendingTasks = new LinkedHashSet<>();

    public LinkedHashMap<AreaNode, RobotNodeAccessor> nodeAccessors = new LinkedHashMap<>();

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(RobotController_xjal.class);
    @MireMexCustomSerialization
    public transient Robot markup;
    /**
     * One timeout shared by every segment: executeCurrentTask restarts it with each segment's
     * duration in seconds, remove, stopHomeMovement and preemption reset it, and its action calls
     * onMoveCompleted.
     */
    public EventTimeout moveEvent = new EventTimeout(this);
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 2;
    protected Level level;
    private Level[] levels;
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient MHLSettings mHLSettings;
    /**
     * Link collection drawn by drawLinksToAgents using the shared animation settings declared
     * below.
     */
    public LinkToAgentCollection<Agent, Agent> connections = (LinkToAgentCollection) new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal);
    @MireMexInternalCodegenAPI
    public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, ColorConstants.black, 1.0, LINE_STYLE_SOLID, ARROW_NONE, 0.0);
    /**
     * Live arm model created in build; pose checks and angle computations work on copies of it so
     * the real arm does not jump while planning.
     */
    protected RobotKinematicController kinematic;
    /**
     * Plan currently being played; set to null after stopHomeMovement or when a release move turns
     * out to be stationary.
     */
    protected MoveTask currentTask;
    /**
     * Agent attached to the gripper; updateCoordinates moves only this agent, so it is set in
     * pickup before the first position update and cleared in releaseAgent after the last one.
     */
    @MireMexCustomSerialization
    protected transient Agent currentItem;
    boolean enabled = true;
    /**
     * Tolerance of 10 cm converted to pixels of the robot space in build; used to decide whether
     * the tool is already at a point and whether a computed pose is close enough to its target.
     */
    protected double precisionInPixels;
    /**
     * Approach type of the last started segment; it gives the exit direction when the next plan
     * leaves the current tool point, and the approach for postprocess and manual segments.
     */
    protected RobotApproachType lastApproachType = RobotApproachType.ROBOT_APPROACH_TOP_SIDE;
    private static final double DEFAULT_PRECISION_CM = 10;
    /**
     * Largest offset step when sampling a target path; createMoveTask lowers it to a tenth of the
     * path length for short paths.
     */
    private static final double DEFAULT_STEP_LIMIT = 5;

    /**
     * Handles moves requested through move() and agents held without a task; its busy, active and
     * seized-agent state gates dispatchNextTask and getActiveAgent.
     */
    protected RobotManualMovementController manualMovementController = new RobotManualMovementController(this);

    // activity tracking
    private RobotState robotState = RobotState.IDLE;
    /**
     * Time when the current robotState began; changeState and getStateDuration add time() minus
     * this value to the running state, and setStatisticsStartTime can move it forward.
     */
    private double stateStartTime = 0;
    private double statisticsStartTime = 0;
    /**
     * Closed time spent per state; the state in progress is not in the map until it ends, which is
     * why getStateDuration adds the open interval.
     */
    private Map<RobotState, Double> stateDurations = new HashMap<>();
    /**
     * Counts agents whose task ended, in releaseAgent or onAgentSeized; resetStatistics sets it
     * back to zero, and getAverageProcessingTime divides by it.
     */
    private int completedCount = 0;

    /**
     * Only toggled by suspend and resume and read by isSuspended.
     */
    private boolean suspended = false;

    @MireMexInternalCodegenAPI
    public Robot _markup_DefaultValue_xjal() {
        return null;
    }

    /**
     * Returns early for the same reference so hooks do not fire; otherwise the hook receives the
     * previous value, followed by the generic onChange.
     */
    public void set_markup(Robot v) {
        if (v == markup) {
            return;
        }
        Robot layoutElement = markup;
        markup = v;
        onChange_markup_xjal(layoutElement);
        onChange();
    }

    /**
     * Hook for when parameter's value has changed.
     */
    protected void onChange_markup() {
        // Passes the current markup as the argument of the hook, so a subclass sees the present
        // value, not an earlier one.
        onChange_markup_xjal(markup);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_markup_xjal(Robot prevValue) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        // markup is reset to null, the value of the default method above.
        markup = _markup_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean callOnChange) {
        // Only "markup" is handled here; with callOnChange the value goes through set_markup and
        // its hooks, otherwise it is assigned directly, and any other name goes to the superclass.
        switch (name) {
            case "markup":
                if (callOnChange) {
                    set_markup((Robot) value);
                } else {
                    this.markup = (Robot) value;
                }
                return true;
        }
        return super.setParameter(name, value, callOnChange);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameter(String name) {
        switch (name) {
            case "markup":
                return (T) this.markup;
        }
        return super.getParameter(name);
    }

    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    @Override
    public String[] getParameterNames() {
        // The list is built once, parent names first and then "markup", and cached in a static
        // field shared by all instances.
        String[] result = parameterNames;
        if (result == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("markup");
            result = list.toArray(new String[list.size()]);
            parameterNames = result;
        }
        return result;
    }

    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    public static final Scale scale = new Scale(10);

    @Override
    public Scale getScale() {
        return scale;
    }

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOf(EventTimeout timeout) {
        // The timeout hooks below answer only for moveEvent and pass every other timeout to the
        // superclass.
        if (timeout == moveEvent) return "moveEvent";
        return super.getNameOf(timeout);
    }

    @MireMexInternalCodegenAPI
    @Override
    public EventTimeout.Mode getModeOf(EventTimeout timeout) {
        if (timeout == moveEvent) return EVENT_TIMEOUT_MODE_USER;
        return super.getModeOf(timeout);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getFirstOccurrenceTime(EventTimeout timeout) {
        // For moveEvent these hooks give zero as the first occurrence and one second as the
        // period, while executeCurrentTask restarts it with each segment's own duration.
        if (timeout == moveEvent) return toModelTime(0, TimeUnits.SECOND);
        return super.getFirstOccurrenceTime(timeout);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double evaluateTimeoutOf(EventTimeout timeout) {
        if (timeout == moveEvent) return toModelTime(1, TimeUnits.SECOND);
        return super.evaluateTimeoutOf(timeout);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void executeActionOf(EventTimeout timeout) {
        if (timeout == moveEvent) {
            // A finished timeout means the current segment has reached its end.
            onMoveCompleted();
            return;
        }
        super.executeActionOf(timeout);
    }

    /**
     * The factory methods differ only in how the arrival time is given: relative, relative with
     * units, or absolute; each event later calls on_ManualMoveEvent_xjal.
     */
    public ManualMoveEvent create_ManualMoveEvent(double _arrivalTime, Point _target, RobotApproachType _approach, double time, double safeHeight, RobotState state) {
        return new ManualMoveEvent(this, _arrivalTime, _target, _approach, time, safeHeight, state);
    }

    public ManualMoveEvent create_ManualMoveEvent(double _arrivalTime, TimeUnits _arrivalTimeUnits, Point _target, RobotApproachType _approach, double time, double safeHeight, RobotState state) {
        return new ManualMoveEvent(this, _arrivalTime, _arrivalTimeUnits, _target, _approach, time, safeHeight, state);
    }

    @MireMexInternalAPI
    public ManualMoveEvent create_ManualMoveEvent_absoluteTime_xjal(double _arrivalTime, Point _target, RobotApproachType _approach, double time, double safeHeight, RobotState state) {
        return new ManualMoveEvent(this, _arrivalTime, true, _target, _approach, time, safeHeight, state);
    }

    @MireMexInternalCodegenAPI
    public void on_ManualMoveEvent_xjal(Point target, RobotApproachType approach, double time, double safeHeight, RobotState state) {
        // The controller takes its arguments in a different order than this method: time comes
        // before state, and safeHeight is last.
        manualMovementController.startManualMovement(target, approach, time, state, safeHeight);
    }

    /**
     * Holds the arguments of one manual move until its arrival time; on execution it runs the base
     * action and then hands the stored values to its owning controller.
     */
    public static class ManualMoveEvent extends DynamicEvent {
        public Point relativeTarget;
        public RobotApproachType approachTargetFrom;
        public double timeInSeconds;
        public double safeHeight;
        public RobotState state;

        public ManualMoveEvent(RobotController_xjal _owner, double _arrivalTime, Point _target, RobotApproachType _approach, double time, double safeHeight, RobotState state) {
            // The two constructors without the flag treat the arrival time as relative.
            this(_owner, _arrivalTime, false, _target, _approach, time, safeHeight, state);
        }

        public ManualMoveEvent(RobotController_xjal _owner, double _arrivalTime, TimeUnits _arrivalTimeUnits, Point _target, RobotApproachType _approach, double time, double safeHeight, RobotState state) {
            this(_owner, _arrivalTime, _arrivalTimeUnits, false, _target, _approach, time, safeHeight, state);
        }

        public ManualMoveEvent(RobotController_xjal _owner, double _arrivalTime, boolean _isAbsoluteTime, Point _target, RobotApproachType _approach, double time, double safeHeight, RobotState state) {
            super(_owner, _arrivalTime, _isAbsoluteTime);
            relativeTarget = _target;
            approachTargetFrom = _approach;
            timeInSeconds = time;
            this.safeHeight = safeHeight;
            this.state = state;
        }

        public ManualMoveEvent(RobotController_xjal _owner, double _arrivalTime, TimeUnits _arrivalTimeUnits, boolean _isAbsoluteTime, Point _target, RobotApproachType _approach, double time, double safeHeight, RobotState state) {
            super(_owner, _arrivalTime, _arrivalTimeUnits, _isAbsoluteTime);
            relativeTarget = _target;
            approachTargetFrom = _approach;
            timeInSeconds = time;
            this.safeHeight = safeHeight;
            this.state = state;
        }

        @MireMexInternalCodegenAPI
        @Override
        public void execute() {
            // The base execute runs first, then the owner is cast back to this controller type and
            // given the stored move.
            super.execute();
            ((RobotController_xjal) getAgent()).on_ManualMoveEvent_xjal(relativeTarget, approachTargetFrom, timeInSeconds, safeHeight, state);
        }
    }

    /**
     * Sets robot kinematic `kinematic` to `point`
     */
    private void setKinematicPose(Point point, Point approachPoint) {
        // Unlike isPoseValid and computeTargetAngles, this moves the live kinematic rather than a
        // copy.
        kinematic.setToPoint(point, approachPoint);
    }

    /**
     * A point passes only if it is outside the blocked zone, its horizontal distance from the
     * robot axis is within max reach, and a copy of the arm can take the pose without
     * intersection. For example, (300, 400, z) lies 500 from the axis and fails when max reach is
     * 450.
     */
    private boolean isReachable(Point point, Point approachPoint) {
        if (isWithinBlockedZone(point)) {
            return false;
        }
        if (point.distance(0, 0, point.getZ()) <= markup.getMaxArmReach() && isPoseValid(point, approachPoint)) {
            return true;
        }
        return false;
    }

    /**
     * Moves the carried agent together with the robot gripper
     */
    @MireMexInternalAPI
    protected boolean updateCoordinates(Agent agent) {
        // Returns false when the agent is not the carried item or the current task does not pick
        // it up; otherwise it copies the gripper's item pose onto the agent.
        if (currentItem != agent) {
            return false;
        }
        if (currentInfo != null && !currentInfo.pickupAgent()) {
            return false;
        }
        kinematic.updateItemPose(false);
        double[] coords = kinematic.getItemPosition();
        if (Double.isNaN(coords[0])) {
            kinematic.getItemPosition();
        }
        // Item position comes in robot-local coordinates and is turned into absolute ones;
        // rotation index 2 becomes the agent's rotation and index 1 its vertical rotation.
        agent.setXYZ(toAbsoluteCoords(new Point(coords[0], coords[1], coords[2])));
        double[] rotation = kinematic.getItemRotation();
        agent.setRotation(rotation[2]);
        agent.setVerticalRotation(rotation[1]);
        return true;
    }

    /**
     * Translates 3D point from robot space to absolute coordinates, using robot level but not transforming by space rotation angle.
     */
    protected Point toAbsoluteCoords(Point p) {
        // Works on a copy, so the argument is unchanged; for example, local (10, 20, 5) with the
        // robot at (100, 200, 0) on a level at z 50 gives (110, 220, 55).
        Point point = new Point(p);
        point.add(markup.getXYZ());
        point.z += markup.getLevel().getZ();
        return point;
    }

    /**
     * Translates Point3D from absolute coordinates to robot space, using only robot level but not transforming by space rotation angle.
     */
    protected Point toLocalCoords(Point p) {
        // Inverse of toAbsoluteCoords on a copy: with the same robot, absolute (110, 220, 55)
        // gives local (10, 20, 5).
        Point point = new Point(p);
        point.sub(markup.getXYZ());
        point.z -= markup.getLevel().getZ();
        return point;
    }

    /**
     * The item is attached to the kinematic first, so its pose exists, and currentItem is set
     * before updateCoordinates, which checks that identity; the conveyor is notified last so the
     * item leaves it after it is on the gripper.
     */
    protected void pickup(Agent item, RobotApproachType approach) {
        kinematic.attachItem(item, approach);
        currentItem = item;
        item.ext(RobotItemExtension.class).setAttached(true);
        updateCoordinates(item);

        notifyConveyor(item);
    }

    private void releaseAgent(Agent agent) {
        // The last position update must come before currentItem is cleared, because
        // updateCoordinates ignores any agent other than currentItem.
        updateCoordinates(agent);

        RobotItemExtension itemExtension = agent.ext(RobotItemExtension.class);
        itemExtension.setController(null);
        RobotUtils.configureEndEffector(markup, kinematic);

        // Read before currentInfo is cleared: only tasks with a target point fire
        // onAgentProcessingEnd, while onRelease fires for every release.
        boolean done = currentInfo != null && currentInfo.hasTargetPoint();
        currentItem = null;
        currentInfo = null;
        completedCount++;
        if (done) {
            markup.onAgentProcessingEnd(agent);
        }
        markup.onRelease(agent);
    }

    /**
     * Add task to the queue. Either start it immediately or put to the queue for later handling.
     */
    protected void addToQueue(IRobotTask task) {
        // Checks run in order: manual attach, agent space, source, then target. A path target is
        // checked for carrying the agent along a path inside itself and for a vertically rotated
        // space, and a point target is checked via its computed tool point.
        if (manualMovementController.isAttachedWithoutSeize()) {
            markup.getSpace().error(Messages.ErrorMessage.ROBOT_HAVE_ATTACHED_AGENT_CANNOT_SEIZE.getText(), new Object[] {
                markup.getName(), task.getAgent().getId(), manualMovementController.getAgent()
            });
        }

        checkAgentSpace(task.getAgent());

        if (task.hasSourcePoint()) {
            validateLocationTarget(task.sourceLocation(), task.sourceApproachType(), task.getAgent());
        }

        if (task.hasTargetPoint()) {
            ILocation target = task.targetLocation();
            if (target instanceof LocationPathOffset) {
                LocationPathOffset ptarget = (LocationPathOffset) target;
                if (task.pickupAgent() && (ptarget.getSpace() == task.getAgent())) {
                    markup.getSpace().error(Messages.ErrorMessage.ROBOT_CANNOT_TRANSPORT_AGENT_ALONG_PATH_INSIDE_THIS_AGENT.getText(), new Object[] {
                        markup.getName(), task.getAgent().getId()
                    });
                }
                if (ptarget.getSpace() != markup.getSpace() && abs(ptarget.getSpace().getVerticalRotation()) > 1e-4) {
                    markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_MOVE_ALONG_PATH_WITHIN_VERTICALLY_ROTATED_AGENT.getText(),
                            new Object[] {markup.getName(), ptarget.getSpace()});
                }
            } else {
                validateTargetPoint(getTargetPoint(task));
            }
        }

        // In WAITING with this controller already set on the agent, the robot holds the agent
        // after onAgentSeized, so the task starts at once, skipping the queue, onSeize and
        // robotSeized.
        if (robotState == RobotState.WAITING && RobotUtils.ext(task.getAgent()).getController() == this) {
            // Robot must be seized & held at this moment
            currentInfo = task;
            if (currentInfo.isChangeEndEffector()) {
                markup.setEndEffector(currentInfo.getNewEndEffector());
            }
            RobotUtils.configureGripperForAgent(markup, kinematic, currentInfo.getAgent(), currentInfo.sourceApproachType());
            currentTask = createMoveTask(currentInfo);
            executeCurrentTask();
        } else if (robotState == RobotState.MOVING_TO_AGENT && currentInfo.getPriority() < task.getPriority()) {
            // If seize requested with higher priority than current, cancel current
            kinematic.stopMovement();
            // Preemption happens only while moving to an agent and only for a strictly higher
            // priority; the interrupted task goes back to the queue, and dispatchNextTask then
            // chooses between it and the new one.
            kinematic.checkCollisions = true;
            moveEvent.reset();
            pendingTasks.add(currentInfo);
            currentInfo = null;

            pendingTasks.add(task);
            dispatchNextTask();
        } else {
            // In every other case the task waits; dispatchNextTask starts it only if the robot is
            // free.
            pendingTasks.add(task);
            dispatchNextTask();
        }
    }

    private void dispatchNextTask() {
        // WAITING blocks dispatch unless a manual move is running, which a task may interrupt.
        if (robotState == RobotState.WAITING && !manualMovementController.isManualMoveActive()) {
            // Robot seized and held, waiting completion by another participant
            return;
        }

        // Also blocked while a task is active or the manual controller holds a seized agent; an
        // empty queue leaves nothing to do.
        if (currentInfo != null || manualMovementController.seizedAgent != null || pendingTasks.isEmpty()) {
            return;
        }

        if (getRobotState() == RobotState.MOVING_HOME) {
            resetWristAngle();
        }

        // Collections.max keeps the first maximum it meets, so among equal tasks the earliest
        // inserted one wins.
        currentInfo = Collections.max(pendingTasks, IRobotTask.PRIORITY_INDEX_COMPARATOR);

        // A running manual move is ended and reported as interrupted before the task takes over
        // the arm.
        if (manualMovementController.isManualMoveActive()) {
            // Manual motion interrupted by the next task
            manualMovementController.onManualMovementFinished();

            markup.getSpace().warning(Messages.WarningMessage.ROBOT_MOVE_INTERRUPTED_BY_BLOCK.getText(), new Object[] {
                markup.getName(), currentInfo.getAgent().getId()
            });
        }

        pendingTasks.remove(currentInfo);

        // The agent is linked to this controller before onSeize and robotSeized run; the end
        // effector is swapped before the gripper is configured and the plan is computed, so both
        // use the new effector.
        currentInfo.getAgent().ext(RobotItemExtension.class).setController(this);
        markup.onSeize(currentInfo.getAgent());
        currentInfo.robotSeized();

        if (currentInfo.isChangeEndEffector()) {
            markup.setEndEffector(currentInfo.getNewEndEffector());
        }

        changeState(RobotState.MOVING_TO_AGENT);
        RobotUtils.configureGripperForAgent(markup, kinematic, currentInfo.getAgent(), currentInfo.sourceApproachType());
        currentTask = createMoveTask(currentInfo);
        executeCurrentTask();
    }

    /**
     * Index 1 in the kinematic is the first link, so getLinkEnd(6) reads index 7, the same tool
     * point computeTargetAngles checks.
     */
    protected double[] getLinkEnd(int link) {
        // 0-base and gripper index mismatch
        return kinematic.getXYZ(link + 1);
    }

    protected boolean canReach(Point target, RobotApproachType approachType) {
        // An absolute target is made local, and the approach direction is derived from the point
        // alone.
        Point point = toLocalCoords(target);
        boolean canReach = isReachable(point, RobotUtils.computeApproachDirectionFromPoint(point, approachType, kinematic));
        return canReach;
    }

    protected boolean canReach(Agent agent, RobotApproachType approachType) {
        // A null point means no usable point was found outside the blocked zone, which counts as
        // unreachable.
        Point point = getAgentTargetPoint(agent, approachType);
        if (point == null) {
            return false;
        }
        boolean canReach = isReachable(point,
                RobotUtils.computeApproachDirection(point, toLocalCoords(agent.getXYZ()), approachType, kinematic));
        return canReach;
    }

    private boolean isPoseValid(Point point, Point approachPoint) {
        // Checks the pose on a temporary copy of the kinematic
        RobotKinematic kinematic = new RobotKinematic(this.kinematic);
        kinematic.setToPoint(point, approachPoint);
        boolean hasIntersection = kinematic.isInvalid();
        return !hasIntersection;
    }

    private boolean findReachablePose(Point point, Point approachPoint) {
        // On success the argument point may be moved in place to the pose found, and callers go on
        // using it. A point beyond reach is first pulled onto the reach circle and then shrunk in
        // 20 steps; a point inside is shrunk and grown in 40 steps, only half of each range being
        // tried.
        if (isPoseValid(point, approachPoint)) {
            return true;
        }

        // Try short steps, either towards the robot base or to the contour of possible reach
        double length = point.distance(0, 0, point.getZ());
        double maxArmReach = markup.getMaxArmReach();
        boolean isOut = length > maxArmReach;
        if (isOut) {
            // Move the point onto the max reach circle
            double coefToReach = maxArmReach / length;
            point.setLocation(coefToReach * point.getX(), coefToReach * point.getY(), point.getZ());
            if (isPoseValid(point, approachPoint)) {
                return true;
            }
        }

        int steps = isOut ? 20 : 40;
        for (int i = 1; i <= steps / 2; i++) {
            // Scale decreasing to zero
            double coefReducePoint = 1 - (double) i / steps;
            Point reducedPoint = new Point(coefReducePoint * point.getX(), coefReducePoint * point.getY(), point.getZ());
            if (coefReducePoint > 0 && isPoseValid(reducedPoint, approachPoint)) {
                point.setLocation(reducedPoint);
                return true;
            }

            // Scale increasing to `markup.getMaxArmReach()` - try to approximate reach contour
            if (!isOut) {
                // Example: length 200, max reach 400, 40 steps: i = 1 gives (200 + 5) / 200 =
                // 1.025, and i = 20 gives 300 / 200 = 1.5, so the search reaches out to 300.
                double coefIncreasePoint = (length + (markup.getMaxArmReach() - length) / steps * i) / length;
                Point increasedPoint = new Point(coefIncreasePoint * point.getX(), coefIncreasePoint * point.getY(), point.getZ());
                if (increasedPoint.distance2D(new Point(0, 0)) < markup.getMaxArmReach() && isPoseValid(increasedPoint, approachPoint)) {
                    point.setLocation(increasedPoint);
                    return true;
                }
            }
        }
        return false;
    }

    private static void notifyConveyor(Agent item) {
        // An item still on a conveyor path is taken off it once the robot holds it.
        ConveyorPathController_xjal pathController = MaterialItemExtension.ext(item).getConveyorController();
        if (pathController != null) {
            pathController.removeAgentItem(item);
        }
    }

    protected void cancel(Agent item) {
        // Read before remove, because remove stops the arm but keeps currentInfo, and releaseRobot
        // is then needed to free the robot and dispatch the next task.
        boolean seized = currentInfo != null && currentInfo.getAgent() == item;
        remove(item);

        if (seized) {
            releaseRobot(item);
        }
    }

    protected boolean isWithinBlockedZone(Point point) {
        // Only x and y matter; the blocked zone is an angular sector around the base axis.
        return isWithinBlockedZone(point.x, point.y);
    }

    private Point getAgentTargetPoint(Agent agent, RobotApproachType approachType) {
        // Returns the local tool point for grasping the agent: on top it is the agent position
        // raised by its height, and on the nearest side it is the blocking point at half height.
        Point point = toLocalCoords(agent.getXYZ());

        helper.updateAgent(agent);
        // The agent height, taken in meters, is converted to pixels of the robot space.
        double distance = markup.getSpace().getScale().toPixels(agent.getHeight(), METER);
        if (!helper.isArmCollidingWithAgent()) {
            markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_AGENT_OUTSIDE_MAX_REACH.format(agent.getId(), markup.getName()));
        }
        switch (approachType) {
        case ROBOT_APPROACH_TOP_SIDE:
            point.z += distance;
            break;
        case ROBOT_APPROACH_NEAREST_SIDE:
            Point localBounds = helper.findBlockingPoint();
            point.x = localBounds.x;
            point.y = localBounds.y;
            point.z += distance / 2;
            break;
        }

        // When that point falls in the blocked zone, a boundary point from the helper replaces it
        // while z is kept; if the helper finds none, null goes back to the caller.
        if (isWithinBlockedZone(point)) {
            double z = point.z;
            switch (approachType) {
            case ROBOT_APPROACH_TOP_SIDE:
                point = helper.findNearestBoundaryPoint();
                break;
            case ROBOT_APPROACH_NEAREST_SIDE:
                point = helper.findNearestBlockedZonePoint();
                break;
            }
            if (point == null) {
                return null;
            }
            point.z = z;
        }
        return point;
    }

    @Override
    public void build() {
        // Order matters: precision and the kinematic must exist before the home pose is read, and
        // the home point comes from the initialized arm.
        super.build();

        ((RobotDescriptor) markup.getLibraryDescriptor()).attachController(this);

        precisionInPixels = markup.getSpace().getScale().toPixels(DEFAULT_PRECISION_CM, CENTIMETER);

        kinematic = RobotUtils.createKinematicController(markup, this);

        kinematic.initialize();

        initialAngles = kinematic.getCurrentAngles();

        double[] point = getLinkEnd(6);
        homePoint = new Point(point[0], point[1], point[2]);

        helper = new RobotHelper(markup);
    }

    void releaseRobot(Agent agent) {

        // The agent must have been seized by this robot; after release the robot goes idle and
        // immediately looks for the next task.
        RobotItemExtension robotExtension = RobotUtils.ext(agent);
        if (robotExtension.getController() != this) {
            error("Internal error: agent trying to release robot it has not seized.");
        }

        releaseAgent(agent);
        manualMovementController.release();
        changeState(RobotState.IDLE);

        dispatchNextTask();
    }

    protected boolean isWithinBlockedZone(double x, double y) {
        if (!markup.isBlockedZoneEnabled()) {
            return false;
        }

        // The target bearing, such as pi/2 for (0, 100), is checked against the joint limits; a
        // NaN result means no allowed angle, and that counts as inside the blocked zone.
        double targetAngle = Math.atan2(y, x);
        return Double.isNaN(kinematic.findAngleWithinLimits(targetAngle, 0));
    }

    @Override
    public Agent remove(Agent object) {
        // For the active task the arm is stopped and moveEvent cancelled, but currentInfo stays
        // set, so cancel still has to release the robot.
        if (currentInfo != null && currentInfo.getAgent() == object) {
            kinematic.stopMovement();
            kinematic.checkCollisions = true;
            moveEvent.reset();
            return object;
        }

        // Removes every pending task of this agent; null is returned when the agent is neither
        // active nor queued.
        if (pendingTasks.removeIf(item -> item.getAgent() == object)) {
            return object;
        }

        return null;
    }

    void releaseToHome(Agent agent, double duration, double safeHeight) {
        RobotItemExtension robotExtension = RobotUtils.ext(agent);
        if (robotExtension.getController() != this) {
            error("Internal error: agent trying to release robot it has not seized.");
        }
        releaseAgent(agent);
        manualMovementController.release();

        // The home move is planned only when no task waits; otherwise the robot goes idle and
        // dispatches at once.
        if (pendingTasks.isEmpty()) {
            currentTask = new MoveTask(duration, kinematic);
            double safeHeightPx = markup.getSpace().getScale().toPixels(safeHeight, METER);
            double[] point = getLinkEnd(6);
            Point p = new Point(point[0], point[1], point[2]);
            boolean canMove = true;
            // The lifts at the current point and above home are added only if the tool is more
            // than precisionInPixels away horizontally, and both use the fixed approach (0, 0,
            // -1).
            if (p.distance2D(homePoint) > precisionInPixels) {
                boolean canRaiseStart = addSafeHeightMovementIfNeeded(
                        currentTask, p, new Point(0, 0, -1), safeHeightPx, MoveMode.TO_SAFE_HEIGHT_POSTPROCESS_START);
                boolean canRaiseEnd = addSafeHeightMovementIfNeeded(
                        currentTask, homePoint, new Point(0, 0, -1), safeHeightPx, MoveMode.TO_SAFE_HEIGHT_POSTPROCESS_END);
                // Non-short-circuit & ensures both lifts are tried even when the first fails.
                canMove = canRaiseStart & canRaiseEnd;
                if (!canMove) {
                    markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_REACH_SAFE_HEIGHT.format(markup.getName()));
                }
            }

            currentTask.addSegment(MoveMode.POSTPROCESS, initialAngles);
            currentTask.prepare();
            // A plan with no real motion is dropped with a warning, and the robot goes idle
            // without moving.
            if (currentTask.isStationary()) {
                currentTask = null;
                markup.getSpace().warning(Messages.WarningMessage.ROBOT_SAME_SOURCE_AND_DESTINATION.getText(), new Object[] {
                    markup.getName()
                });
                changeState(RobotState.IDLE);
            } else {
                // The home move always ends with a top-side approach, and executeCurrentTask uses
                // this field for postprocess segments.
                lastApproachType = RobotApproachType.ROBOT_APPROACH_TOP_SIDE;
                executeCurrentTask();
            }
        } else {
            changeState(RobotState.IDLE);
            dispatchNextTask();
        }
    }

    void releaseToLocation(Agent agent, double duration, ILocation location, RobotApproachType approach, double safeHeight) {
        RobotItemExtension robotExtension = RobotUtils.ext(agent);
        if (robotExtension.getController() != this) {
            error("Internal error: agent trying to release robot it has not seized.");
        }
        releaseAgent(agent);
        manualMovementController.release();

        // Same structure as releaseToHome, but the target is a location with the given approach,
        // and a point out of reach or with a bad pose is reported before findReachablePose may
        // shift it.
        if (pendingTasks.isEmpty()) {
            currentTask = new MoveTask(duration, kinematic);
            Point point = toLocalCoords(ILocation.getXYZ(location));
            Point approachPoint = RobotUtils.computeApproachDirectionFromPoint(point, approach, kinematic);
            if (isWithinBlockedZone(point)) {
                markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_IN_BLOCKED_ZONE.getText(), new Object[] {
                    location.toUserFriendlyString(), markup.getName()
                });
            }
            if (point.distance(0, 0, point.z) > markup.getMaxArmReach()) {
                markup.getSpace().warning(Messages.WarningMessage.ROBOT_POSTPROCESS_TARGET_OUTSIDE_WORKING_AREA.getText(), new Object[] {
                    location.toUserFriendlyString(), markup.getName()
                });
            } else if (!isPoseValid(point, approachPoint)) {
                markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_REACH_POSTPROCESS_TARGET.getText(), new Object[] {
                    location.toUserFriendlyString(), markup.getName()
                });
            }
            if (!findReachablePose(point, approachPoint)) {
                markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_UNREACHABLE.format(toAbsoluteCoords(point).toString(), markup.getName()));
            }
            double safeHeightPx = markup.getSpace().getScale().toPixels(safeHeight, METER);
            double[] p = getLinkEnd(6);
            Point tcp = new Point(p[0], p[1], p[2]);
            boolean canMove = true;
            if (tcp.distance2D(point) > precisionInPixels) {
                Point approachPointStart = RobotUtils.computeApproachDirectionFromPoint(tcp, lastApproachType, kinematic);
                boolean canRaiseStart = addSafeHeightMovementIfNeeded(
                        currentTask, tcp, approachPointStart, safeHeightPx, MoveMode.TO_SAFE_HEIGHT_POSTPROCESS_START);
                boolean canRaiseEnd = addSafeHeightMovementIfNeeded(currentTask, point, approachPoint, safeHeightPx, MoveMode.TO_SAFE_HEIGHT_POSTPROCESS_END);
                canMove = canRaiseStart & canRaiseEnd;
                if (!canMove) {
                    markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_REACH_SAFE_HEIGHT.getText(), new Object[] {
                        markup.getName()
                    });
                }
            }

            // Uses the point as findReachablePose may have adjusted it.
            double[] angles = computeTargetAngles(point, approachPoint);
            currentTask.addSegment(MoveMode.POSTPROCESS, angles);
            currentTask.prepare();
            if (currentTask.isStationary()) {
                currentTask = null;
                markup.getSpace().warning(Messages.WarningMessage.ROBOT_SAME_SOURCE_AND_DESTINATION.getText(), new Object[] {
                    markup.getName()
                });
                changeState(RobotState.IDLE);
            } else {
                // Set before executeCurrentTask because the postprocess segments take their
                // approach from this field.
                lastApproachType = approach;
                executeCurrentTask();
            }
        } else {
            changeState(RobotState.IDLE);
            dispatchNextTask();
        }
    }

    void onAgentSeized(Agent agent) {
        // Check that the issuer is current robot's task agent.
        if (currentInfo == null || currentInfo.getAgent() != agent) {
            error("Internal error: unexpected agent");
        } else {
            // The position is updated while currentItem still refers to the agent.
            updateCoordinates(agent);

            // Keeping the agent here blocks dispatchNextTask until the manual controller lets it
            // go.
            manualMovementController.seizedAgent = agent;
            changeState(RobotState.WAITING);
            boolean done = currentInfo.hasTargetPoint();
            currentInfo = null;
            currentItem = null;
            completedCount++;
            if (done) {
                markup.onAgentProcessingEnd(agent);
            }
            // Restored because collision checks may have been switched off for the last segment.
            kinematic.checkCollisions = true;
        }
    }

    private double now() {
        return time();
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined() || false;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent child) {
        return super.isEmbeddedAgentPresentationVisible(child) || false;
    }

    @MireMexInternalCodegenAPI
    private void addInitialLevelElements() {

        level.addAll(new LevelElement[] {});
    }

    @Override
    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void onLevelsInitialized() {

    }

    @MireMexInternalCodegenAPI
    private void beforeLevelElements() {

    }

    @MireMexInternalCodegenAPI
    private void onCreateDone() {

    }

    private void initLevels() {
        level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
        // The robot's own level is appended after the levels of the superclass.
        levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {
            level
        });
        onLevelsInitialized();
    }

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

    public RobotController_xjal(Engine engine, Agent owner, AgentList<? extends RobotController_xjal> populationOfOwner) {
        super(engine, owner, populationOfOwner);
        // Levels and settings are set up at construction and again in
        // instantiateBaseStructure_xjal.
        initBaseStructure();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // Settings come from the owner, so they are read again whenever the owner changes.
        initSettings();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initBaseStructure();
    }

    @MireMexInternalCodegenAPI
    private void initBaseStructure() {
        initLevels();
        initSettings();
    }

    @MireMexInternalCodegenAPI
    private void initSettings() {
        // Null unless the owner is an MHLSettings.
        mHLSettings = get_MHLSettings();
    }

    public RobotController_xjal() {
    }

    /**
     * Constructor without Engine and Owner arguments;
     * Robot markup parameter specified
     */
    public RobotController_xjal(Robot markup) {
        markParametersAreSet();
        // Parameters are marked as set before markup is assigned, so this instance keeps the
        // supplied markup.
        this.markup = markup;
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        super.doCreate();
        initPlainVariables();
        Map massiveCache =
                (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

        // Level elements are added before the level and the presentation are initialized with it.
        beforeLevelElements();
        addInitialLevelElements();
        level.initialize();
        presentation.initialize_xjal(false, false, new Object[] {
            level
        });
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty(
                "com.miremex.libraries.material_handling.RobotController_xjal.icon",
                "modelElementDescriptors"), false, true);
        icon.setIconOffsets(0d, 0d);

        setupSpace(500.0, 500.0, 0.0);
        disableSteps();
        setNetworkUserDefined();
        setLayoutType(LAYOUT_USER_DEFINED);
        setupInitialConditions_xjal(RobotController_xjal.class);

        onCreateDone();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
        // The move timeout starts together with the agent.
        moveEvent.start();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
    }

    public MHLSettings get_MHLSettings() {
        Agent owner = getOwner();
        // Returns the owner cast to MHLSettings, or null for any other owner.
        if (owner instanceof MHLSettings) {
            return ((MHLSettings) owner);
        }
        return null;
    }

    public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
        return connections;
    }

    @MireMexInternalCodegenAPI
    @Override
    public void drawLinksToAgents(boolean draw, LinkToAgentAnimator _animator) {
        super.drawLinksToAgents(draw, _animator);

        if (draw) {
            _animator.drawLink(this, connections, true, true);
        }

    }

    @Override
    public AgentList<? extends RobotController_xjal> getPopulation() {
        return (AgentList<? extends RobotController_xjal>) super.getPopulation();
    }

    @Override
    public List<? extends RobotController_xjal> agentsInRange(double range) {
        return (List<? extends RobotController_xjal>) super.agentsInRange(range);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // Cancels the timer, drops waiting tasks and unlinks the carried agent from this
        // controller.
        moveEvent.onDestroy();
        pendingTasks.clear();
        if (currentItem != null) {
            currentItem.ext(RobotItemExtension.class).setController(null);
        }

        super.onDestroy();
    }

    /**
     * Create MoveTask for moving on the way between source location and the destination.
     */
    private MoveTask createMoveTask(IRobotTask task) {
        // Builds the plan in three phases: reach the source, pick the safe height for the way to
        // the target, then add segments for a path or a single target point. The canMove flag
        // collects lift failures into one warning at the end.
        MoveTask moveTask = new MoveTask(task.processDurationInSeconds(), kinematic);

        // Height for the approach to the source, relative to the robot base.
        double preprocessHeight = getSafeHeight(task, RobotState.MOVING_TO_AGENT);
        boolean canMove = true;

        // Current tool point in local robot coordinates
        double[] d = getLinkEnd(6);
        Point currentPoint = new Point(d[0], d[1], d[2]);

        Point tcpStartingPoint;
        // A source location makes the robot go there first; for an agent source the grasp point
        // comes from getAgentTargetPoint, and for any other source the location itself is used.
        if (task.hasSourcePoint()) {
            boolean sourceIsAgent = task.sourceLocation().getType() == LocationType.LOCATION_AGENT;
            Point source = toLocalCoords(ILocation.getXYZ(task.sourceLocation()));
            Point tcpSourcePoint = sourceIsAgent ? getAgentTargetPoint(task.getAgent(), task.sourceApproachType()) : source;
            Point approachPoint = RobotUtils.computeApproachDirection(tcpSourcePoint, source, task.sourceApproachType(), kinematic);
            // findReachablePose may shift tcpSourcePoint, and the angles and starting point below
            // use the shifted value.
            if (!findReachablePose(tcpSourcePoint, approachPoint)) {
                if (sourceIsAgent) {
                    markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_AGENT_UNREACHABLE.format(task.getAgent().getId(), markup.getName()));
                } else {
                    markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_UNREACHABLE.format(toAbsoluteCoords(tcpSourcePoint).toString(), markup.getName()));
                }
            }

            // Lifts are added only when the tool must travel more than precisionInPixels
            // horizontally: one over the current point using the last approach, one over the
            // source.
            if (currentPoint.distance2D(tcpSourcePoint) > precisionInPixels) {
                Point approachPointPostprocess = RobotUtils.computeApproachDirectionFromPoint(currentPoint, lastApproachType, kinematic);
                boolean canRaiseStart = addSafeHeightMovementIfNeeded(
                        moveTask, currentPoint, approachPointPostprocess, preprocessHeight,
                        MoveMode.TO_SAFE_HEIGHT_START);
                boolean canRaiseEnd = addSafeHeightMovementIfNeeded(moveTask, tcpSourcePoint, approachPoint, preprocessHeight, MoveMode.TO_SAFE_HEIGHT_PICKUP);
                canMove &= canRaiseStart & canRaiseEnd;
            }

            moveTask.addSegment(MoveMode.TO_AGENT, computeTargetAngles(tcpSourcePoint, approachPoint));

            tcpStartingPoint = tcpSourcePoint;
        } else if (task.pickupAgent()) {
            // Without a source location the agent itself is picked up; the move is skipped when
            // the approach is unchanged and the tool is already within precision of the grasp
            // point.
            Point tcpSource = toLocalCoords(task.getAgent().getXYZ());
            Point tcpSourcePoint = getAgentTargetPoint(task.getAgent(), task.sourceApproachType());
            if (lastApproachType != task.sourceApproachType() || tcpSourcePoint.distance(currentPoint) > precisionInPixels) {
                Point approachPoint = RobotUtils.computeApproachDirection(tcpSourcePoint, tcpSource, task.sourceApproachType(), kinematic);
                if (!findReachablePose(tcpSourcePoint, approachPoint)) {
                    markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_AGENT_UNREACHABLE.format(task.getAgent().getId(), markup.getName()));
                }

                if (currentPoint.distance2D(tcpSourcePoint) > precisionInPixels) {
                    Point approachPointCurrent = RobotUtils.computeApproachDirectionFromPoint(currentPoint, lastApproachType, kinematic);
                    boolean canRaiseStart = addSafeHeightMovementIfNeeded(
                            moveTask, currentPoint, approachPointCurrent, preprocessHeight,
                            MoveMode.TO_SAFE_HEIGHT_START);
                    boolean canRaiseEnd = addSafeHeightMovementIfNeeded(moveTask, tcpSourcePoint, approachPoint, preprocessHeight, MoveMode.TO_SAFE_HEIGHT_PICKUP);
                    canMove &= canRaiseStart & canRaiseEnd;
                }

                moveTask.addSegment(MoveMode.TO_AGENT, computeTargetAngles(tcpSourcePoint, approachPoint));
            } else {
                // Already at the agent with the right approach: pick it up in place
                pickup(task.getAgent(), task.sourceApproachType());
            }

            tcpStartingPoint = tcpSourcePoint;
        } else {
            // With neither a source nor a pickup, work starts where the tool already is.
            tcpStartingPoint = currentPoint;
        }

        double safeHeight;
        // When carrying, the lift height is raised by the agent's full height for a top grasp or
        // by half of it for a side grasp, so the carried agent clears obstacles.
        if (task.pickupAgent()) {
            safeHeight = getSafeHeight(task, RobotState.TRANSPORTING);
            switch (task.sourceApproachType()) {
            case ROBOT_APPROACH_TOP_SIDE:
                safeHeight += helper.updateAgent(task.getAgent()).getHeight();
                break;
            case ROBOT_APPROACH_NEAREST_SIDE:
                safeHeight += helper.updateAgent(task.getAgent()).getHeight() / 2;
                break;
            }
        } else {
            safeHeight = getSafeHeight(task, RobotState.PROCESSING);
        }

        if (task.hasTargetPoint()) {
            if (task.targetLocation() instanceof LocationPathOffset) {
                LocationPathOffset target = (LocationPathOffset)task.targetLocation();
                Path path = target.getPath();
                double length = path.length();

                // Example: a path of length 30 gives a step of min(5, 3) = 3, so samples fall at
                // 0, 3, ... 27 plus the end point 30; a path of 200 uses step 5 and gives 41
                // points.
                double limit = Math.min(DEFAULT_STEP_LIMIT, length / 10);

                Consumer<Point> transformer;
                if (path.getSpace() == markup.getSpace()) {
                    transformer = p -> {};
                } else {
                    // A path in another space is accepted only if that space sits directly in the
                    // robot's space. The scale is the ratio of pixels per meter: a path space at
                    // 20 px/m inside one at 10 px/m gives 2, so path (40, 0) becomes (20, 0)
                    // before rotation and offset.
                    if (path.getSpace() != null && path.getSpace().getSpace() == markup.getSpace()) {
                        // Target path in another space
                        double scale = path.getSpace().getScale().pixelsPerUnit(METER) / markup.getSpace().getScale().pixelsPerUnit(METER);
                        double rotation = path.getSpace().getRotation();
                        double pathSpaceSinus = sin(rotation);
                        double pathSpaceCosinus = cos(rotation);
                        Point spaceOffset = path.getSpace().getXYZ();
                        transformer = (Point p) -> {
                            // path coordinates mapping into this space coordinates
                            RobotController_xjal.applyTransform(p, pathSpaceCosinus, pathSpaceSinus, scale, spaceOffset.x, spaceOffset.y, spaceOffset.z);
                            };
                    } else {
                        throw markup.getSpace().error(Messages.ErrorMessage.ROBOT_CANNOT_MOVE_ALONG_PATH_IN_THIS_SPACE.getText(),
                                new Object[]{markup.getName(), path.getName()});
                    }
                }

                // Path points are mapped into the robot space, then made local.
                Point firstPoint = path.getPointAtOffset(0, null);
                transformer.accept(firstPoint);
                Point firstPointLocal = toLocalCoords(firstPoint);
                // If the path start is more than precision away from where the tool will be, the
                // arm lifts at the exit point and again over the path start before following the
                // path.
                Point referenceAgent = task.pickupAgent() ? tcpStartingPoint : currentPoint;
                if (firstPointLocal.distance2D(referenceAgent) > precisionInPixels) {
                    // If last source location is not exactly the starting path point, add an `TO_SAFE_HEIGHT_SOURCE` point before starting the movement on path
                    Point approachPointExit = RobotUtils.computeApproachDirectionFromPoint(referenceAgent, task.targetApproachType(), kinematic);
                    Point approachPointBeforeEnterIntoPath =
                        RobotUtils.computeApproachDirectionFromPoint(firstPointLocal, task.targetApproachType(), kinematic);
                    boolean canRaiseStart = addSafeHeightMovementIfNeeded(
                            moveTask, referenceAgent, approachPointExit, safeHeight,
                            MoveMode.TO_SAFE_HEIGHT_SOURCE);
                    boolean canRaiseEnd = addSafeHeightMovementIfNeeded(
                            moveTask, firstPointLocal, approachPointBeforeEnterIntoPath, safeHeight,
                            MoveMode.TO_SAFE_HEIGHT_DESTINATION);
                    canMove &= canRaiseStart & canRaiseEnd;
                }

                // Offsets below the length are sampled step by step, and the end point is added
                // separately so the last segment lands exactly on the path end.
                for (double o = 0; o < length; o += limit) {
                    Point point = path.getPointAtOffset(o, null);
                    transformer.accept(point);
                    addDestinationMovement(moveTask, point, task);
                }

                Point point1 = path.getPointAtOffset(length, null);
                transformer.accept(point1);

                addDestinationMovement(moveTask, point1, task);
            } else {
                // The approach direction comes from the raw location, while the reach check and
                // the angles use getTargetPoint, which is offset by the carried agent's size.
                Point tcpTargetPoint = toLocalCoords(ILocation.getXYZ(task.targetLocation()));
                Point targetPoint = getTargetPoint(task);
                Point approachPoint = RobotUtils.computeApproachDirectionFromPoint(tcpTargetPoint, task.targetApproachType(), kinematic);

                if (!findReachablePose(targetPoint, approachPoint)) {
                    markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_UNREACHABLE.format(toAbsoluteCoords(tcpTargetPoint).toString(), markup.getName()));
                }

                // Lifts over the start and over the target are added only for horizontal moves
                // longer than the precision.
                if (tcpStartingPoint.distance2D(targetPoint) > precisionInPixels) {
                    Point approachPointSource = RobotUtils.computeApproachDirectionFromPoint(tcpStartingPoint, task.sourceApproachType(), kinematic);
                    boolean canRaiseStart = addSafeHeightMovementIfNeeded(
                            moveTask, tcpStartingPoint, approachPointSource, safeHeight,
                            MoveMode.TO_SAFE_HEIGHT_SOURCE);
                    boolean canRaiseEnd = addSafeHeightMovementIfNeeded(
                            moveTask, targetPoint, approachPoint, safeHeight,
                            MoveMode.TO_SAFE_HEIGHT_DESTINATION);
                    canMove &= canRaiseStart & canRaiseEnd;
                }

                moveTask.addSegment(MoveMode.TO_DESTINATION, computeTargetAngles(targetPoint, approachPoint));

                // The plan is marked stationary when start and target are within precision in 3D
                // and the approach is the same; onMoveCompleted then warns after the source
                // segment.
                if (tcpStartingPoint.distanceSq(targetPoint) < pow(precisionInPixels,2)
                        && task.sourceApproachType() == task.targetApproachType()) {
                    // Re-position not required
                    moveTask.setStationary(true);
                }
            }
        }

        if (!canMove) {
            markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_REACH_SAFE_HEIGHT.format(markup.getName()));
        }

        moveTask.prepare();
        return moveTask;
    }

    /**
     * Converts safe height from meters to pixels relative to the robot base height
     */
    private double getSafeHeight(IRobotTask task, RobotState state) {
        // Example: a safe height of 1 m at 10 px/m gives 10 px; with the robot at z 2 on a level
        // at z 3, the local height is 5 px.
        return markup.getSpace().getScale().toPixels(task.safeHeightInMeters(state), METER) - (markup.getZ() + markup.getLevel().getZ());
    }

    /**
     * Adds movement of given type to the point above the target if the target is below preprocess height.
     *  Returns true if either the movement was added or it is not needed.
     *  Returns false if the point above the target is not reachable.
     *
     * @param moveTask
     * @param target target point
     * @param approachPoint point to approach through
     */
    protected boolean addSafeHeightMovementIfNeeded(MoveTask moveTask, Point target, Point approachPoint, double preprocessHeight, MoveMode currentMode) {
        // Example with height 50 and precision 10: a target at z 45 needs no lift, while one at z
        // 30 gets a segment at z 50. A lift is added only for targets below the height by more
        // than the precision.
        if (target.z < preprocessHeight - precisionInPixels) {
            Point aboveTarget = new Point(target);
            aboveTarget.z = preprocessHeight;
            if (!findReachablePose(aboveTarget, approachPoint)) {
                return false;
            }
            moveTask.addSegment(currentMode, computeTargetAngles(aboveTarget, approachPoint));
        }
        return true;
    }

    private void addDestinationMovement(MoveTask moveTask, Point p, IRobotTask task) {
        // Convert 3D Points from global absolute to local robot-space coordinates
        Point targetPoint = toLocalCoords(p);
        // Ensure point is reachable and add rotation toward target point
        validateTargetPoint(targetPoint);

        Point approachPoint = RobotUtils.computeApproachDirectionFromPoint(targetPoint, task.targetApproachType(), kinematic);
        if (!findReachablePose(targetPoint, approachPoint)) {
            markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_UNREACHABLE.format(toAbsoluteCoords(targetPoint).toString(), markup.getName()));
        }
        // Each sampled path point becomes its own TO_DESTINATION segment; onMoveCompleted acts
        // only after the last one, when the mode changes.
        moveTask.addSegment(MoveMode.TO_DESTINATION, computeTargetAngles(targetPoint, approachPoint));
    }

    private static void applyTransform(Point p, double pathSpaceCosinus, double pathSpaceSinus,
                                       double scale, double dx, double dy, double dz) {
        // Order: undo the scale, rotate around the path-space origin, then shift by the space
        // offset; z is only scaled and shifted. Example with scale 2, rotation 0 and offset (100,
        // 0, 0): (40, 0, 6) becomes (120, 0, 3).
        p.x /= scale;
        p.y /= scale;
        p.z /= scale;
        double nx = p.x * pathSpaceCosinus - p.y * pathSpaceSinus;
        double ny = p.x * pathSpaceSinus + p.y * pathSpaceCosinus;
        p.x = nx + dx;
        p.y = ny + dy;
        p.z += dz;
    }

    /**
     * Compute target location for robot to operate.
     * If the agent is carried, the target point is offset by the agent size.
     */
    private Point getTargetPoint(IRobotTask task) {
        // Without pickup the raw target is used; when carrying, the tool point is moved so the
        // agent, not the gripper, lands on the target.
        Point target = toLocalCoords(ILocation.getXYZ(task.targetLocation()));

        if (task.pickupAgent()) {
            // When source and target approaches differ, the agent is held turned, so its height
            // and length trade places.
            boolean sourceIsTransiteAgent = task.sourceApproachType() != task.targetApproachType();
            double targetHeight = helper.updateAgent(task.getAgent()).getHeight();
            double length = helper.getLength();
            if (sourceIsTransiteAgent) {
                // Swap height and length
                double lengthSaved = targetHeight;
                targetHeight = length;
                length = lengthSaved;
            }

            switch (task.targetApproachType()) {
            case ROBOT_APPROACH_TOP_SIDE:
                target.z += targetHeight;
            break;

            case ROBOT_APPROACH_NEAREST_SIDE:
                // Example: a target at (300, 400) is 500 from the axis; with length 100 the factor
                // is 450 / 500 = 0.9, giving (270, 360), so the tool stops half a length short.
                double projection = target.distance(0, 0, target.getZ());
                if (projection > 1e-7) {
                    target.x *= (projection - length/2) / projection;
                    target.y *= (projection - length/2) / projection;
                } else {
                    // Target is at the robot axis: extend in the direction of the current base angle
                    double[] currentAngles = kinematic.getCurrentAngles();
                    // At the axis, no direction can be taken from the target, so the current base
                    // angle is used.
                    target.x = length / 2 * Math.cos(currentAngles[0]);
                    target.y = length / 2 * Math.sin(currentAngles[0]);
                }
                target.z += targetHeight / 2;
            break;
            }
        }
        return target;
    }

    protected void executeCurrentTask() {
        RobotApproachType approachType;
        // Source-side modes use the task's source approach and destination modes its target
        // approach; these cases need currentInfo to be set, while postprocess and manual modes
        // reuse lastApproachType.
        switch (currentTask.getCurrentMode()) {
            case TO_AGENT:
            case TO_SAFE_HEIGHT_SOURCE:
            case TO_SAFE_HEIGHT_START:
            case TO_SAFE_HEIGHT_PICKUP:
                approachType = currentInfo.sourceApproachType();
                break;
            case TO_SAFE_HEIGHT_DESTINATION:
            case TO_DESTINATION:
                approachType = currentInfo.targetApproachType();
                break;
            case TO_SAFE_HEIGHT_POSTPROCESS_START:
            case TO_SAFE_HEIGHT_POSTPROCESS_END:
            case POSTPROCESS:
                approachType = lastApproachType;
                break;
            case MANUAL:
                approachType = lastApproachType;
                break;
            default:
                throw error("Unexpected enum value: " + currentTask.getCurrentMode());
        }
        lastApproachType = approachType;

        // The move and its timer use the same segment duration, so onMoveCompleted fires when the
        // arm arrives.
        kinematic.startMovement(currentTask.getSegmentAngles(), currentTask.getSegmentDuration(), approachType);
        moveEvent.restart(currentTask.getSegmentDuration(), TimeUnits.SECOND);
        switch (currentTask.getCurrentMode()) {
        case MANUAL:
            break;

        case TO_AGENT:
            // fall-through
        case TO_SAFE_HEIGHT_START:
            changeState(RobotState.MOVING_TO_AGENT);
            break;

        case TO_SAFE_HEIGHT_SOURCE:
            if (currentInfo != null && currentInfo.pickupAgent()) {
                changeState(RobotState.TRANSPORTING);
            } else {
                changeState(RobotState.PROCESSING);
            }
            // Collision checks are off while lifting away from the source, and onMoveCompleted
            // turns them back on at the end of each segment.
            kinematic.checkCollisions = false;
            break;

        case TO_SAFE_HEIGHT_DESTINATION:
            // fall-through
        case TO_DESTINATION:
            if (currentInfo != null && currentInfo.pickupAgent()) {
                changeState(RobotState.TRANSPORTING);
            } else {
                changeState(RobotState.PROCESSING);
            }
            break;

        case POSTPROCESS:
            // fall-through
        case TO_SAFE_HEIGHT_POSTPROCESS_START:
            changeState(RobotState.MOVING_HOME);
            break;

        case TO_SAFE_HEIGHT_PICKUP:
            // fall-through
        case TO_SAFE_HEIGHT_POSTPROCESS_END:
            break;

        default:
            error("Unexpected enum value: " + currentTask.getCurrentMode());
        }
    }

    private void onMoveCompleted() {
        // Handlers below run only when the next segment has a different mode, so consecutive path
        // segments are handled once, at the last one.
        kinematic.checkCollisions = true;
        kinematic.stopMovement();
        boolean manualMoveFinished = false;

        if (currentTask.getCurrentMode() != currentTask.getNextMode()) {
            switch (currentTask.getCurrentMode()) {
            case TO_AGENT:
                // A task without a target ends at the agent, so its work is finished here; a
                // pickup task attaches the agent.
                if (currentInfo != null && !currentInfo.hasTargetPoint()) {
                    currentInfo.processFinished();
                }

                if (currentInfo != null && currentInfo.pickupAgent()) {
                    pickup(currentInfo.getAgent(), currentInfo.sourceApproachType());
                }
                if (currentTask.isStationary()) {
                    markup.getSpace().warning(Messages.WarningMessage.ROBOT_SAME_SOURCE_AND_DESTINATION.getText(), new Object[] {
                        markup.getName()
                    });
                }
            break;

            case TO_SAFE_HEIGHT_START:
            case TO_SAFE_HEIGHT_SOURCE:
                break;

            case TO_SAFE_HEIGHT_POSTPROCESS_START:
            case TO_SAFE_HEIGHT_POSTPROCESS_END:
                break;

            // Work at the destination ends the plan; the method returns without advancing or
            // starting another segment.
            case TO_DESTINATION:
                if (currentInfo != null) {
                    currentInfo.processFinished();
                } else {
                    markup.getSpace().error("Internal error: unexpected robot state");
                }
                // completed - do not execute next move
                return;

            case TO_SAFE_HEIGHT_PICKUP:
                break;

            case TO_SAFE_HEIGHT_DESTINATION:
                // Cleared after the lift over the destination, so the following segment runs
                // without collision checks until it completes.
                kinematic.checkCollisions = false;
                break;

            case POSTPROCESS:
                // After the home or postprocess move the wrist is reset and the robot goes idle
                // before looking for the next task.
                resetWristAngle();
                changeState(RobotState.IDLE);
                dispatchNextTask();
                // completed - do not execute next move
                return;

            case MANUAL:
                manualMoveFinished = true;
            break;

            default:
                error("Unexpected enum value: " + currentTask.getCurrentMode());
            }
        }

        // Advances to the next segment; when the plan is exhausted after a manual move, the manual
        // controller is told it has finished.
        currentTask.nextSegment();
        if (!currentTask.isFinished()) {
            executeCurrentTask();
        } else if (manualMoveFinished) {
            manualMovementController.onManualMovementFinished();
        }
    }

    double[] computeTargetAngles(Point target, Point approachPoint) {
        // Angles are computed on a temporary copy of the kinematic
        RobotKinematic kinematic = new RobotKinematic(this.kinematic);

        kinematic.setToPoint(target, approachPoint);
        if (kinematic.isInvalid()) {
            markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_UNREACHABLE.format(toAbsoluteCoords(target).toString(), markup.getName()));
            return null;
        }

        // Index 7 is the tool point, and a miss larger than precisionInPixels only produces a
        // warning.
        double[] xyz = kinematic.getXYZ(7);
        if (new Point(xyz[0], xyz[1], xyz[2]).distance(target) > precisionInPixels) {
            warning("Internal error: robot was moved too far from target location");
        }

        return kinematic.getCurrentAngles();
    }

    void setStatisticsStartTime(double time) {
        statisticsStartTime = time;
        // Moves stateStartTime forward so the time before statistics began is not counted toward
        // the current state.
        if (time > stateStartTime) {
            stateStartTime = time;
        }
    }

    protected void changeState(RobotState state) {
        if (robotState == state) {
            return;
        }

        // The ending state's interval is closed into stateDurations before the new state is
        // recorded.
        double duration = stateDurations.getOrDefault(robotState, 0d);
        duration += time() - stateStartTime;
        stateDurations.put(robotState, duration);
        stateStartTime = time();

        // Movement end and start callbacks fire only around non-idle, non-waiting states.
        if (robotState != RobotState.IDLE && robotState != RobotState.WAITING) {
            markup.onRobotMovementEnd();
        }

        robotState = state;

        // The callback receives the manual agent when a manual move is busy, otherwise the task
        // agent.
        markup.onRobotStateChanged(getActiveAgent(), robotState);

        // Entering processing or transporting starts processing for the active agent and tells the
        // current task it has started.
        if (robotState == RobotState.PROCESSING || robotState == RobotState.TRANSPORTING) {
            markup.onAgentProcessingStart(getActiveAgent());
            if (currentInfo != null) {
                currentInfo.processStarted();
            }
        }

        if (robotState != RobotState.IDLE && robotState != RobotState.WAITING) {
            markup.onRobotMovementStart();
        }
    }

    void checkAgentSpace(Agent agent) {
        // An agent without a space is reported, and the agent must also share the robot's space.
        if (agent.getSpace() == null) {
            markup.getSpace().error(Messages.ErrorMessage.ROBOT_AGENT_HAS_NO_SPACE.format(agent.getId(), markup.getName()));
        }
        if (agent.getSpace() != markup.getSpace()) {
            markup.getSpace().error(Messages.ErrorMessage.ROBOT_AGENT_IN_DIFFERENT_SPACES.format(agent.getId(), markup.getName()));
        }
    }

    void validateLocationTarget(ILocation target, RobotApproachType approach, Agent agent) {
        // Agent targets are checked through the grasp point, and point targets through their local
        // position for blocked zone and horizontal reach.
        if (target.getType() == LocationType.LOCATION_AGENT) {
            Point point = getAgentTargetPoint(agent, approach);
            if (point == null) {
                markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_AGENT_IN_BLOCKED_ZONE.format(agent.getId(), markup.getName()));
            }
            if (point.distance(0, 0, point.z) > markup.getMaxArmReach()) {
                markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_AGENT_OUTSIDE_MAX_REACH.format(agent.getId(), markup.getName()));
            }
        } else {
            Point targetPoint = new Point(ILocation.getXYZ(target));
            Point local = toLocalCoords(targetPoint);
            if (isWithinBlockedZone(local)) {
                markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_IN_BLOCKED_ZONE.format(targetPoint.toString(), markup.getName()));
            }
            if (local.distance(0, 0, local.z) > markup.getMaxArmReach()) {
                markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_OUTSIDE_MAX_REACH.format(targetPoint.toString(), markup.getName()));
            }
        }
    }

    void validateTargetPoint(Point target) {
        // Reach uses only the horizontal distance from the axis; z is ignored.
        if (target.distance2D(new Point(0, 0)) > markup.getMaxArmReach()) {
            markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_OUTSIDE_MAX_REACH.format(toAbsoluteCoords(target).toString(), markup.getName()));
        }
        if (isWithinBlockedZone(target)) {
            markup.getSpace().error(Messages.ErrorMessage.ROBOT_TARGET_POINT_IN_BLOCKED_ZONE.format(toAbsoluteCoords(target).toString(), markup.getName()));
        }
    }

    Agent getActiveAgent() {
        // A busy manual controller takes precedence over the current task.
        return manualMovementController.isBusy()
                ? manualMovementController.getAgent() : currentInfo != null ? currentInfo.getAgent() : null;
    }

    Agent getTaskAgent() {
        return currentInfo == null ? null : currentInfo.getAgent();
    }

    double[] getLinkRotations(int link) {
        return kinematic.getRotations(link);
    }

    int getCompletedCount() {
        return completedCount;
    }

    List<Agent> getPendingAgents() {
        // Returns a new list in insertion order.
        return pendingTasks.stream().map(IRobotTask::getAgent).collect(Collectors.toList());
    }

    RobotState getRobotState() {
        return robotState;
    }

    double getStateDuration(RobotState state) {
        // Includes the still-open interval when the asked state is the current one.
        double duration = stateDurations.getOrDefault(state, 0D);
        if (robotState == state) {
            duration += time() - stateStartTime;
        }
        return duration;
    }

    void resetStatistics() {
        // Restarts the statistics window at the current time.
        setStatisticsStartTime(time());
        stateDurations.clear();
        completedCount = 0;
    }

    double getBusyRatio() {
        // Example: 100 time units elapsed with 25 idle give 0.75; when no time has elapsed the
        // ratio is 0.
        final double time = time() - statisticsStartTime;
        final double idleTime = getStateDuration(RobotState.IDLE);
        return time > 0 ? 1 - idleTime / time : 0;
    }

    double getAverageProcessingTime() {
        // Example: 100 elapsed, 25 idle and 5 completed give 15 per agent; zero completions give
        // 0.
        return completedCount == 0 ? 0 : (time() - statisticsStartTime - getStateDuration(RobotState.IDLE)) / completedCount;
    }

    boolean isSuspended() {
        return suspended;
    }

    void suspend() {
        // Only sets the flag; none of the dispatch or movement methods in this class reads it.
        suspended = true;
    }

    void resume() {
        suspended = false;
    }

    /**
     * @param location            Destination
     * @param approachPoint Approach direction at destination
     * @param time                Time to move
     * @param units               Measure units
     * @param state               New state for movement settling at destination
     * @param safeHeight          Height on the way to the destination
     */
    public void move(Point location, RobotApproachType approachPoint, double time, TimeUnits units, RobotState state, double safeHeight) {
        // The absolute location is made local before the move is handed to the manual controller.
        Point relativeLocation = toLocalCoords(location);
        manualMovementController.createManualMoveEvent(relativeLocation, approachPoint, time, units, state, safeHeight);
    }

    /**
     * @param agent        Target agent
     * @param approachPoint Approach direction at destination
     * @param time         Time to move
     * @param units        Measure units
     * @param state        New state for movement settling at destination
     * @param safeHeight   Height on the way to the destination
     */
    public void move(Agent agent, RobotApproachType approachPoint, double time, TimeUnits units, RobotState state, double safeHeight) {
        // The grasp point is already local; it can be null when the agent sits in the blocked zone
        // with no boundary point.
        manualMovementController.createManualMoveEvent(getAgentTargetPoint(agent, approachPoint), approachPoint, time, units, state, safeHeight);
    }

    boolean isMoveEventActive() {
        return moveEvent.isActive();
    }

    void resetWristAngle() {
        // Acts on the live arm, setting the last joint to 0.
        kinematic.setQ6(0);
    }

    /** Stops the movement to the home pose where the arm is now; the robot is idle. */
    void stopHomeMovement() {
        // Pending tasks are not dispatched here.
        kinematic.stopMovement();
        kinematic.checkCollisions = true;
        moveEvent.reset();
        currentTask = null;
        changeState(RobotState.IDLE);
    }
}
