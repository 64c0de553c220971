/*
 * Runs one elevator as a pedestrian flowchart block. build() reads the Elevator markup, creates
 * the sorted floor list and the two rows of cab cells, and checks the doors and floor scales.
 * Callers register pedestrians through call or addPickupTask, each of which creates a task and a
 * PedRecord. The controller then picks a direction, travels with startMoving and handles every
 * arrival in onFloorReached. At a stop it queues dropoff and pickup tasks in taskQueue and serves
 * at most one, currentTask, at a time by walking its pedestrian through the blocks wired in
 * doCreate. Manual operations (moveTo, pickUpPeds, dropOffPeds) share this state and suspend the
 * automatic dispatching.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Port;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.ElevatorDirection;
import com.miremex.engine.markup.ElevatorDoor;
import com.miremex.engine.markup.ElevatorDoorsConfiguration;
import com.miremex.engine.markup.ElevatorShaft;
import com.miremex.engine.markup.ElevatorState;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.MoveTo;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.Wait;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * T is the pedestrian type carried through enter, wait and exit; the move, select and callback
 * blocks accept any Agent. EntityLocationUpdater is met by updateCoordinates, which keeps riders
 * at the cab's height while the cab travels.
 */
public class ElevatorController_xjal<T extends Agent> extends FlowchartBlock implements EntityLocationUpdater {

    /**
     * Source of every setting read in build(): capacity, size, position, speed or time per level,
     * door configuration, shafts and accessible levels. It also receives the arrival, departure,
     * state, failure and repair callbacks. It must be set before build() runs.
     */
    public Elevator<T> markup;

    /**
     * Standing slot inside the cab, in cab coordinates. createCells lays the cells out in two rows
     * and links each cell to its neighbours in the same row, so a pedestrian can check whether its
     * way to a door is clear.
     */
    static class Cell implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Next cell of the same row with larger y, toward the front door at +depth/2; null at the
         * end of the row.
         */
        @MireMexCustomSerialization
        transient Cell forward;

        /**
         * Previous cell of the same row with smaller y, toward the rear door at -depth/2; null for
         * the first cell of a row.
         */
        @MireMexCustomSerialization
        transient Cell backward;

        private double x, y;

        /**
         * Occupying pedestrian, or null while the cell is free; it changes only through occupy and
         * release.
         */
        @MireMexCustomSerialization
        private transient Agent agent;

        /**
         * Checks only the neighbours beyond this cell, never the cell itself. It walks forward
         * when upward is true and backward otherwise, until the row ends. Example with a row c0,
         * c1, c2 where only c2 is taken: c0.isWayFree(true) is false; c2.isWayFree(true) is true
         * because c2 has no forward neighbour; c0.isWayFree(false) is true.
         */
        boolean isWayFree(boolean upward) {
            Cell next = upward ? forward : backward;
            while (next != null) {
                if (!next.isFree()) {
                    return false;
                }
                next = upward ? next.forward : next.backward;
            }
            return true;
        }

        boolean isFree() {
            return agent == null;
        }

        void setLocation(double x, double y) {
            this.x = x;
            this.y = y;
        }

        double getX() {
            return x;
        }

        double getY() {
            return y;
        }

        /**
         * Prevents two pedestrians from sharing a slot. take() pairs freeCell() with this call, so
         * reaching the exception means the cell bookkeeping is out of step.
         */
        void occupy(Agent agent) {
            if (this.agent != null) throw new RuntimeException("Internal error: Cell is occupied");
            this.agent = agent;
        }

        Agent getAgent() {
            return agent;
        }

        /**
         * Returns the previous occupant, or null when the cell was already free, so a second call
         * changes nothing.
         */
        Agent release() {
            Agent oldAgent = agent;
            this.agent = null;
            return oldAgent;
        }
    }

    /**
     * Per-pedestrian bookkeeping. It is stored in pedRecords from call or addPickupTask until the
     * pedestrian exits, is removed, or is cancelled.
     */
    static class PedRecord implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Slot assigned in take(). It stays null before that, so cellX and cellY must only be used
         * for pedestrians that have already been taken.
         */
        @MireMexCustomSerialization
        transient Cell cell;

        /**
         * Caller block that registered the pedestrian. It is asked to send the pedestrian to the
         * door, gets the onEnterElevator callback, and receives the pedestrian back on exit.
         */
        @MireMexCustomSerialization
        transient PedElevator elevator;

        /**
         * Task object created by call or addPickupTask; its state drives processNextTask,
         * freePlaces and finishTaskStep.
         */
        @MireMexCustomSerialization
        transient com.miremex.libraries.pedestrian.a task;

        // side offset of the door point used by the pedestrian
        double sideOffset;

        // door point chosen for the pedestrian
        Point doorPoint;

        /**
         * Zero-delay retry scheduled by onRestrictedAreaQueueUpdate. It is non-null only while
         * such an event is pending, which keeps duplicate retries from being scheduled.
         */
        @MireMexCustomSerialization
        transient TryEnterToRestrictedAreaEvent restrictedAreaEvent;
    }

    /**
     * Travel direction of the cab; each value carries the public ElevatorDirection that
     * getCurrentDirection returns.
     */
    enum Direction {
        UPWARD(ElevatorDirection.ELEVATOR_DIRECTION_UP),
        DOWNWARD(ElevatorDirection.ELEVATOR_DIRECTION_DOWN),
        NONE(ElevatorDirection.ELEVATOR_DIRECTION_NONE);

        final ElevatorDirection elevatorDirection;

        Direction(ElevatorDirection elevatorDirection) {
            this.elevatorDirection = elevatorDirection;
        }

        /**
         * NONE has no opposite and throws, so every caller must make sure a real direction has
         * been chosen first.
         */
        public Direction opposite() {
            switch (this) {
            case UPWARD: return DOWNWARD;
            case DOWNWARD: return UPWARD;
            default: throw new RuntimeException("Internal error: Unexpected direction " + this);
            }
        }

        /**
         * Compares the indices that sortFloors stores in a_3, so it is only valid after
         * initFloors. Example: going from index 1 to index 3 gives UPWARD, from 3 to 1 gives
         * DOWNWARD, and the same floor gives NONE.
         */
        static Direction between(ElevatorFloor<?> f1, ElevatorFloor<?> f2) {
            if (f1.a_3 > f2.a_3) return DOWNWARD;
            else if (f1.a_3 < f2.a_3) return UPWARD;
            else return NONE;
        }

        /**
         * Decides from a height alone by comparing z with the target's b; an equal value yields
         * DOWNWARD, never NONE.
         */
        static Direction towards(double z, ElevatorFloor<?> targetFloor) {
            return z < targetFloor.b ? UPWARD : DOWNWARD;
        }
    }

    // Lower severity is preferred when choosing a door
    enum RestrictionResult {
        /**
         * NO_RESTRICTION and ALLOWED_TO_ENTER share severity 0, so neither counts as less severe
         * than the other.
         */
        NO_RESTRICTION(0),
        ALLOWED_TO_ENTER(0),
        IGNORED_RESTRICTION(3),
        NOT_ALLOWED_TO_ENTER(4);

        final int severity;

        RestrictionResult(int severity) {
            this.severity = severity;
        }

        /**
         * Strict comparison: equal severities give false, so a door that is already chosen is kept
         * when the other door is only as good.
         */
        boolean isLessSevereThan(RestrictionResult other) {
            if (severity < other.severity) return true;
            return false;
        }
    }

    /**
     * Filled once by getParameterNames and then shared by every instance of this class.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Floor of the markup's own level, created by addMainFloor; the cab also starts on this floor.
     */
    @MireMexCustomSerialization
    private transient ElevatorFloor<T> mainFloor;

    /**
     * Floor the cab stands at, or the floor it last left. During a trip it still names the floor
     * of departure; onArrival and the fakeMoveTo action advance it to nextFloor() when the trip
     * ends.
     */
    @MireMexCustomSerialization
    private transient ElevatorFloor<T> currentFloor;

    /**
     * Levels reported by the markup in build(). The array may repeat entries or contain the
     * markup's own level; initFloors filters both out.
     */
    @MireMexCustomSerialization
    private transient Level[] accessibleLevels;

    /**
     * Copied from the markup in build(); createCells creates exactly this many cells.
     */
    private int elevatorCapacity;
    /**
     * Cab width and depth in pixels of this agent's scale, converted from meters in build(). The
     * cell grid and the door points are laid out with them.
     */
    private double elevatorWidth;
    private double elevatorDepth;
    /**
     * Door centres in cab coordinates: the front door at y = +elevatorDepth/2 and the rear door at
     * y = -elevatorDepth/2, both with x = 0.
     */
    private Point frontDoorPoint;
    private Point rearDoorPoint;

    /**
     * Target of the current manual trip, or null when none is pending. It is cleared on arrival,
     * in onNoMoreTasks, and when manual mode is switched off.
     */
    @MireMexCustomSerialization
    private transient ElevatorFloor<T> manualTargetFloor;

    /**
     * The single task whose pedestrian is walking through the flowchart, or null. The destination
     * callbacks read its e field, and processNextTask starts a new task only while this field is
     * null.
     */
    @MireMexCustomSerialization
    private transient com.miremex.libraries.pedestrian.a currentTask;

    /**
     * NONE whenever no trip is planned; set by call, by arrivals, by resume and by the manual
     * operations.
     */
    private Direction direction;
    private ElevatorState elevatorState;
    /**
     * Pedestrians who left through exit since the last resetStats.
     */
    private int nTransported;
    /**
     * Model time in seconds at which elevatorState was last entered; updateStateTime measures the
     * elapsed stint from this value.
     */
    protected double enterStateTime;
    /**
     * Model time in seconds of the last resetStats; utilization measures its period from this
     * value.
     */
    protected double resetStatsTime;

    // manual mode
    private boolean manual;
    /**
     * When false, onManualArrival switches back to automatic mode once the manual target is
     * reached.
     */
    private boolean keepManualMode;

    private static final double TIME_BETWEEN_GROUPS = 1.0;
    private static final double TIME_BETWEEN_PEDS = 1.0;
    private static final double DEFAULT_FACTOR = 1.0;
    /**
     * Pedestrian width in meters. isDoorBlocked uses it as the search radius and as an upper bound
     * on the required clearance.
     */
    private static final double PED_WIDTH = 0.8;
    /**
     * Relative scale difference tolerated between floors; 0.01 means one percent, see
     * checkFloorScales.
     */
    private static final double SCALE_TOLERANCE = 0.01;

    /**
     * Kept sorted by sortFloors, so each floor's position in this list equals its a_3 index;
     * nextFloor and floorsInDirection index the list with it.
     */
    private ArrayList<ElevatorFloor<T>> floors = new ArrayList<>();
    /**
     * Cells in creation order. freeCell takes the first free one, so pedestrians fill the two rows
     * alternately, starting at the most negative y.
     */
    private ArrayList<Cell> cells = new ArrayList<>();

    /**
     * Insertion-ordered and keyed by pedestrian. An entry exists from registration until exit,
     * remove or cancel.
     */
    private LinkedHashMap<Agent, PedRecord> pedRecords = new LinkedHashMap<>();

    /**
     * Pedestrians currently inside the cab: added by take, removed on exit or remove. freePlaces,
     * moveAgentsToLevel and updateCoordinates work on this set.
     */
    @MireMexCustomSerialization
    private transient LinkedHashSet<T> peds = new LinkedHashSet<>();

    /**
     * Seconds accumulated per state for finished stints only; timeInState adds the running stint
     * on demand.
     */
    private LinkedHashMap<ElevatorState, Double> stateTimes = new LinkedHashMap<>();

    /**
     * Pending pickup and dropoff tasks; currentTask is not included.
     */
    @MireMexCustomSerialization
    private transient LinkedList<com.miremex.libraries.pedestrian.a> taskQueue = new LinkedList<>();

    /**
     * Places held for groups whose first member was queued, mapping each group to the number of
     * members still expected. queuePickupTasks keeps the sum of these values free for them.
     */
    public LinkedHashMap<PedGroup, Integer> spaceReservedForGroups = new LinkedHashMap<>();

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ElevatorController_xjal.class);

    /**
     * Scale of this agent's own space; build() converts the markup's width and depth to pixels
     * with it.
     */
    @MireMexCustomProposalPriority(
            type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT
    )
    public static final Scale scale = new Scale(10.0);

    /**
     * Minimum stay at a floor. startMinStayTimer restarts it and the manual commands reset it. A
     * departure waits for both this timer and the task queue, and whichever finishes later
     * triggers it.
     */
    public EventTimeout minStayTimeEvent = new EventTimeout(this);

    /**
     * Fires the arrival at once when the computed travel time is zero. In that case moveToInTime
     * is not used, so onArrival would never be called.
     */
    public EventTimeout fakeMoveTo = new EventTimeout(this);
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    public Enter<T> enter;
    public Wait<T> wait;
    public Exit<T> exit;
    public MoveTo<Agent> moveToDoor1;
    public MoveTo<Agent> moveToDoor;
    public SelectOutput<Agent> hasFreeWay;
    public MoveTo<Agent> moveToAisle;
    public MoveTo<Agent> moveToPosition;
    public SelectOutput<Agent> hasFreeWay1;
    public MoveTo<Agent> moveToAisle1;
    public Delay<T> waitForRestrictedArea;
    public Delay<Agent> delayForOnEnterCallback;
    @MireMexInternalCodegenAPI
    protected static final Font _InitializationLabel_Font = new Font("SansSerif", Font.BOLD, 16);
    @MireMexInternalCodegenAPI
    protected static final Font _variblesLabel_Font = _InitializationLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _publicApiLabel_Font = _InitializationLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _parametersLabel_Font = _InitializationLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _internalLogicLabel_Font = _InitializationLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _statisticsLabel_Font = _InitializationLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _controlAPILabel_Font = _InitializationLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final int _InitializationLabel = 1;
    @MireMexInternalCodegenAPI
    protected static final int _variblesLabel = 2;
    @MireMexInternalCodegenAPI
    protected static final int _publicApiLabel = 3;
    @MireMexInternalCodegenAPI
    protected static final int _parametersLabel = 4;
    @MireMexInternalCodegenAPI
    protected static final int _internalLogicLabel = 5;
    @MireMexInternalCodegenAPI
    protected static final int _statisticsLabel = 6;
    @MireMexInternalCodegenAPI
    protected static final int _controlAPILabel = 7;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 8;
    protected ShapeText InitializationLabel;
    protected ShapeText variblesLabel;
    protected ShapeText publicApiLabel;
    protected ShapeText parametersLabel;
    protected ShapeText internalLogicLabel;
    protected ShapeText statisticsLabel;
    protected ShapeText controlAPILabel;
    protected Level level;
    private Level[] levels;
    protected ShapeTopLevelPresentationGroup presentation;
    protected ShapeModelElementsGroup icon;
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient PedSettings pedSettings;

    /**
     * No markup by default; one has to be supplied before build().
     */
    @MireMexInternalCodegenAPI
    public Elevator<T> _markup_DefaultValue_xjal() {
        return null;
    }

    /**
     * Assigning the same reference does nothing. Otherwise the change hook receives the previous
     * markup, and then onChange runs.
     */
    public void set_markup(Elevator<T> newMarkup) {
        if(newMarkup == this.markup) return;
        Elevator<T> oldMarkup = this.markup;
        this.markup = newMarkup;
        onChange_markup_xjal(oldMarkup);
        onChange();
    }

    protected void onChange_markup() {
        onChange_markup_xjal(markup);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_markup_xjal(Elevator<T> oldMarkup) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        markup = _markup_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String parameter, Object value, boolean init) {
        switch (parameter) {
            // During initialisation the value goes through set_markup and its change hooks;
            // otherwise it is stored directly without them.
            case "markup": if(init)  set_markup((Elevator<T>) value); else markup = (Elevator<T>) value; return true;
            default: return super.setParameter(parameter, value, init);
        }
    }

    @Override
    public <T> T getParameter(String parameterName) {
        switch (parameterName) {
            case "markup": return (T)markup;
            default: return super.getParameter(parameterName);
        }
    }

    @Override
    public String[] getParameterNames() {
        // Builds the list lazily from the parent's names plus markup and caches it in the static
        // field, so later calls return the same array.
        String[] names = parameterNames;
        if (names == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("markup");
            names = list.toArray(new String[list.size()]);
            parameterNames = names;
        }
        return names;
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @Override
    public Scale getScale() {
        return scale;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventTimeout e) {
        if(e == minStayTimeEvent) return "minStayTimeEvent";
        if(e == fakeMoveTo) return "fakeMoveTo";
        return super.getNameOf(e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public EventTimeout.Mode getModeOf(EventTimeout e) {
        if(e == minStayTimeEvent) return EVENT_TIMEOUT_MODE_USER;
        if(e == fakeMoveTo) return EVENT_TIMEOUT_MODE_USER;
        return super.getModeOf(e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getFirstOccurrenceTime(EventTimeout e) {
        if(e == minStayTimeEvent) return toModelTime(0, MINUTE);
        if(e == fakeMoveTo) return toModelTime(0, MINUTE);
        return super.getFirstOccurrenceTime(e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double evaluateTimeoutOf(EventTimeout e) {
        // The zero timeout lets fakeMoveTo.restart() schedule the arrival at the current model
        // time. minStayTimeEvent is instead restarted with an explicit delay.
        if(e == minStayTimeEvent) return toModelTime(0, SECOND);
        if(e == fakeMoveTo) return toModelTime(0, MINUTE);
        return super.evaluateTimeoutOf(e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventTimeout e) {
        if(e == minStayTimeEvent) {
            // Runs when the minimum stay ends. It acts only in automatic mode, when the cab has
            // not failed and no task is left. If tasks remain, onNoMoreTasks departs later when
            // the queue empties, because by then the timer is no longer active.
            if (!manual && !isFailed() && !hasTasks()) {
                // Without a direction there is no further call, so the cab goes idle instead of
                // searching for a way to depart.
                if (direction == Direction.NONE) {
                    setState(ElevatorState.IDLE);
                } else {
                    departOrIdle();
                }
            }
            return;
        }
        if(e == fakeMoveTo) {
            // Does the work of onArrival after a zero-time trip: advance currentFloor, place the
            // cab exactly at the new floor's b, then handle the arrival. jumpTo is needed because
            // no movement took place.
            currentFloor = nextFloor();
            jumpTo(getX(), getY(), currentFloor.b);
            onFloorReached();
            return;
        }
        super.executeActionOf(e);
    }

    /**
     * Both factory methods schedule the retry relative to now; the absolute variant below takes a
     * model time.
     */
    public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent(double delay, Agent agent) {
        return new TryEnterToRestrictedAreaEvent<T>(this, delay, agent);
    }

    public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent(double delay, TimeUnits units, Agent agent) {
        return new TryEnterToRestrictedAreaEvent<T>(this, delay, units, agent);
    }

    @MireMexInternalAPI
    public TryEnterToRestrictedAreaEvent create_TryEnterToRestrictedAreaEvent_absoluteTime_xjal(double time, Agent agent) {
        return new TryEnterToRestrictedAreaEvent<T>(this, time, true, agent);
    }

    @MireMexInternalCodegenAPI
    public void on_TryEnterToRestrictedAreaEvent_xjal(Agent agent) {
        // Clears the pending-event reference first, so a later queue update can schedule a new
        // retry. The pedestrian is released from waitForRestrictedArea only when every AreaNode
        // from bl.of(agent).waitingAreas() answers isReadyToEnter; otherwise it keeps waiting for
        // the next update.
        pedRecords.get(agent).restrictedAreaEvent = null;
        Iterator<?> iterator = bl.of(agent).waitingAreas().iterator();
        while (iterator.hasNext()) {
            if (!((AreaNode) iterator.next()).isReadyToEnter(agent)) {
                return;
            }
        }
        waitForRestrictedArea.stopDelay(agent);
    }

    /**
     * Timed retry for one pedestrian held in waitForRestrictedArea. Executing it calls
     * on_TryEnterToRestrictedAreaEvent_xjal on the owning controller.
     */
    public static class TryEnterToRestrictedAreaEvent<T extends Agent> extends DynamicEvent {
        public Agent agent;

        public TryEnterToRestrictedAreaEvent(ElevatorController_xjal agent_var, double delay, Agent agent) {
            this(agent_var, delay, false, agent);
        }


        public TryEnterToRestrictedAreaEvent(ElevatorController_xjal agent_var, double delay, TimeUnits units, Agent agent) {
            this(agent_var, delay, units, false, agent);
        }


        public TryEnterToRestrictedAreaEvent(ElevatorController_xjal agent_var, double time, boolean absoluteTime, Agent agent) {
            super(agent_var, time, absoluteTime);
            this.agent = agent;
        }


        public TryEnterToRestrictedAreaEvent(ElevatorController_xjal agent_var, double delay, TimeUnits units, boolean absoluteTime, Agent agent) {
            super(agent_var, delay, units, absoluteTime);
            this.agent = agent;
        }


        @Override
        @MireMexInternalCodegenAPI
        public void execute() {
            // The parent execute runs first; then the event hands its pedestrian back to the
            // controller that created it.
            super.execute();

            ((ElevatorController_xjal) getAgent()).on_TryEnterToRestrictedAreaEvent_xjal(agent);
        }
    }

    @Override
    public String getNameOf(Agent a) {
        // Maps each embedded block to its field name; any other agent falls back to the parent.
        if(a == enter) return "enter";
        if(a == wait) return "wait";
        if(a == exit) return "exit";
        if(a == moveToDoor1) return "moveToDoor1";
        if(a == moveToDoor) return "moveToDoor";
        if(a == hasFreeWay) return "hasFreeWay";
        if(a == moveToAisle) return "moveToAisle";
        if(a == moveToPosition) return "moveToPosition";
        if(a == hasFreeWay1) return "hasFreeWay1";
        if(a == moveToAisle1) return "moveToAisle1";
        if(a == waitForRestrictedArea) return "waitForRestrictedArea";
        if(a == delayForOnEnterCallback) return "delayForOnEnterCallback";
        return super.getNameOf(a);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent a) {
        return super.getAnimationSettingsOf(a);
    }

    @Override
    public String getNameOf(AgentList<?> l) {
        return super.getNameOf(l);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
        return super.getAnimationSettingsOf(list);
    }

    protected Enter<T> instantiate_enter_xjal()
    {
        // Entry point of the pickup path: take() pushes the pedestrian in with enter.take.
        return new Enter<T>(getEngine(), this, null);
    }

    private void setupParameters_enter_xjal(Enter<T> prototype, TableInput databaseInput) {
        prototype.locationType = prototype._locationType_DefaultValue_xjal();
        prototype.locationXYZInNetwork = prototype._locationXYZInNetwork_DefaultValue_xjal();
        prototype.addToCustomPopulation = prototype._addToCustomPopulation_DefaultValue_xjal();
        prototype.pushProtocol = prototype._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_enter_xjal(Enter<T> prototype, TableInput databaseInput) {
    }

    protected Wait<T> instantiate_wait_xjal()
    {
        // Reaching wait means the pedestrian has arrived at its cell, so onEnter_wait closes that
        // task step.
        return new Wait<T>(getEngine(), this, null)
        {
            @Override
            public void onEnter(T agent) {
                onEnter_wait(this, agent);
            }
        };
    }

    private void setupParameters_wait_xjal(Wait<T> prototype, TableInput databaseInput) {
        prototype.capacity = prototype._capacity_DefaultValue_xjal();
        // maximumCapacity lets wait hold every rider at once. Riders leave it only when
        // processNextTask frees them for dropoff.
        prototype.maximumCapacity = true;
        prototype.entityLocation = prototype._entityLocation_DefaultValue_xjal();
        prototype.enableTimeout = prototype._enableTimeout_DefaultValue_xjal();
        prototype.enablePreemption = prototype._enablePreemption_DefaultValue_xjal();
        prototype.queuing = prototype._queuing_DefaultValue_xjal();
        prototype.pushProtocol = prototype._pushProtocol_DefaultValue_xjal();
        prototype.restoreEntityLocationOnExit = prototype._restoreEntityLocationOnExit_DefaultValue_xjal();
        prototype.forceStatisticsCollection = prototype._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_wait_xjal(Wait<T> prototype, TableInput databaseInput) {
    }

    protected Exit<T> instantiate_exit_xjal()
    {
        return new Exit<T>(getEngine(), this, null)
        {
            @Override
            public void onExit(T agent) {
                onExit_exit(this, agent);
            }
        };
    }

    private void setupParameters_exit_xjal(Exit<T> prototype, TableInput databaseInput) {
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_exit_xjal(Exit<T> prototype, TableInput databaseInput) {
    }

    protected MoveTo<Agent> instantiate_moveToDoor1_xjal()
    {
        // Last walk of the dropoff path. Like the other three move blocks, it reads its
        // destination from currentTask.e, which the onEnter handler fills just before the move.
        // That works only because a single task is active at a time.
        return new MoveTo<Agent>(getEngine(), this, null)
        {
            @Override
            public double destinationX(Agent agent) {
                return destinationX_moveToDoor1(this, agent);
            }

            @Override
            public double destinationY(Agent agent) {
                return destinationY_moveToDoor1(this, agent);
            }

            @Override
            public double destinationZ(Agent agent) {
                return destinationZ_moveToDoor1(this, agent);
            }

            @Override
            public void onEnter(Agent agent) {
                onEnter_moveToDoor1(this, agent);
            }
        };
    }

    private void setupParameters_moveToDoor1_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
        prototype.mode = prototype._mode_DefaultValue_xjal();
        // All four move blocks take explicit x, y, z destinations.
        prototype.destinationType = MoveTo.DEST_XYZ;
        prototype.destinationInNetwork = prototype._destinationInNetwork_DefaultValue_xjal();
        prototype.useOffsets = prototype._useOffsets_DefaultValue_xjal();
        prototype.straightMovement = prototype._straightMovement_DefaultValue_xjal();
        prototype.destinationUseRotation = prototype._destinationUseRotation_DefaultValue_xjal();
        prototype.restoreSpeedOnArrival = prototype._restoreSpeedOnArrival_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_moveToDoor1_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
    }

    protected MoveTo<Agent> instantiate_moveToDoor_xjal()
    {
        return new MoveTo<Agent>(getEngine(), this, null)
        {
            @Override
            public double destinationX(Agent agent) {
                return destinationX_moveToDoor(this, agent);
            }

            @Override
            public double destinationY(Agent agent) {
                return destinationY_moveToDoor(this, agent);
            }

            @Override
            public double destinationZ(Agent agent) {
                return destinationZ_moveToDoor(this, agent);
            }

            @Override
            public void onEnter(Agent agent) {
                onEnter_moveToDoor(this, agent);
            }
        };
    }

    private void setupParameters_moveToDoor_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
        prototype.mode = prototype._mode_DefaultValue_xjal();
        prototype.destinationType = MoveTo.DEST_XYZ;
        prototype.destinationInNetwork = prototype._destinationInNetwork_DefaultValue_xjal();
        prototype.useOffsets = prototype._useOffsets_DefaultValue_xjal();
        prototype.straightMovement = prototype._straightMovement_DefaultValue_xjal();
        prototype.destinationUseRotation = prototype._destinationUseRotation_DefaultValue_xjal();
        prototype.restoreSpeedOnArrival = prototype._restoreSpeedOnArrival_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_moveToDoor_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
    }

    protected SelectOutput<Agent> instantiate_hasFreeWay_xjal()
    {
        // Pickup branch: true goes straight to moveToPosition, false detours over the aisle
        // through moveToAisle first.
        return new SelectOutput<Agent>(getEngine(), this, null)
        {
            @Override
            public boolean condition(Agent agent) {
                return condition_hasFreeWay(this, agent);
            }
        };
    }

    private void setupParameters_hasFreeWay_xjal(SelectOutput<Agent> prototype, TableInput databaseInput) {
        prototype.conditionIsProbabilistic = false;
        prototype.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_hasFreeWay_xjal(SelectOutput<Agent> prototype, TableInput databaseInput) {
    }

    protected MoveTo<Agent> instantiate_moveToAisle_xjal()
    {
        return new MoveTo<Agent>(getEngine(), this, null)
        {
            @Override
            public double destinationX(Agent agent) {
                return destinationX_moveToAisle(this, agent);
            }

            @Override
            public double destinationY(Agent agent) {
                return destinationY_moveToAisle(this, agent);
            }

            @Override
            public double destinationZ(Agent agent) {
                return destinationZ_moveToAisle(this, agent);
            }

            @Override
            public void onEnter(Agent agent) {
                onEnter_moveToAisle(this, agent);
            }
        };
    }

    private void setupParameters_moveToAisle_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
        prototype.mode = prototype._mode_DefaultValue_xjal();
        prototype.destinationType = MoveTo.DEST_XYZ;
        prototype.destinationInNetwork = prototype._destinationInNetwork_DefaultValue_xjal();
        prototype.useOffsets = prototype._useOffsets_DefaultValue_xjal();
        prototype.straightMovement = prototype._straightMovement_DefaultValue_xjal();
        prototype.destinationUseRotation = prototype._destinationUseRotation_DefaultValue_xjal();
        prototype.restoreSpeedOnArrival = prototype._restoreSpeedOnArrival_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_moveToAisle_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
    }

    protected MoveTo<Agent> instantiate_moveToPosition_xjal()
    {
        return new MoveTo<Agent>(getEngine(), this, null)
        {
            @Override
            public double destinationX(Agent agent) {
                return destinationX_moveToPosition(this, agent);
            }

            @Override
            public double destinationY(Agent agent) {
                return destinationY_moveToPosition(this, agent);
            }

            @Override
            public double destinationZ(Agent agent) {
                return destinationZ_moveToPosition(this, agent);
            }

            @Override
            public void onEnter(Agent agent) {
                onEnter_moveToPosition(this, agent);
            }
        };
    }

    private void setupParameters_moveToPosition_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
        prototype.mode = prototype._mode_DefaultValue_xjal();
        prototype.destinationType = MoveTo.DEST_XYZ;
        prototype.destinationInNetwork = prototype._destinationInNetwork_DefaultValue_xjal();
        prototype.useOffsets = prototype._useOffsets_DefaultValue_xjal();
        prototype.straightMovement = prototype._straightMovement_DefaultValue_xjal();
        prototype.destinationUseRotation = prototype._destinationUseRotation_DefaultValue_xjal();
        prototype.restoreSpeedOnArrival = prototype._restoreSpeedOnArrival_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_moveToPosition_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
    }

    protected SelectOutput<Agent> instantiate_hasFreeWay1_xjal()
    {
        // Dropoff branch: true goes straight to moveToDoor1, false detours over the aisle through
        // moveToAisle1 first.
        return new SelectOutput<Agent>(getEngine(), this, null)
        {
            @Override
            public boolean condition(Agent agent) {
                return condition_hasFreeWay1(this, agent);
            }
        };
    }

    private void setupParameters_hasFreeWay1_xjal(SelectOutput<Agent> prototype, TableInput databaseInput) {
        prototype.conditionIsProbabilistic = false;
        prototype.choiceIsVolatile = true;
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_hasFreeWay1_xjal(SelectOutput<Agent> prototype, TableInput databaseInput) {
    }

    protected MoveTo<Agent> instantiate_moveToAisle1_xjal()
    {
        return new MoveTo<Agent>(getEngine(), this, null)
        {
            @Override
            public double destinationX(Agent agent) {
                return destinationX_moveToAisle1(this, agent);
            }

            @Override
            public double destinationY(Agent agent) {
                return destinationY_moveToAisle1(this, agent);
            }

            @Override
            public double destinationZ(Agent agent) {
                return destinationZ_moveToAisle1(this, agent);
            }

            @Override
            public void onEnter(Agent agent) {
                onEnter_moveToAisle1(this, agent);
            }
        };
    }

    private void setupParameters_moveToAisle1_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
        prototype.mode = prototype._mode_DefaultValue_xjal();
        prototype.destinationType = MoveTo.DEST_XYZ;
        prototype.destinationInNetwork = prototype._destinationInNetwork_DefaultValue_xjal();
        prototype.useOffsets = prototype._useOffsets_DefaultValue_xjal();
        prototype.straightMovement = prototype._straightMovement_DefaultValue_xjal();
        prototype.destinationUseRotation = prototype._destinationUseRotation_DefaultValue_xjal();
        prototype.restoreSpeedOnArrival = prototype._restoreSpeedOnArrival_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_moveToAisle1_xjal(MoveTo<Agent> prototype, TableInput databaseInput) {
    }

    protected Delay<T> instantiate_waitForRestrictedArea_xjal()
    {
        // Holds a leaving pedestrian before exit while the restricted areas at the doorway are
        // checked.
        return new Delay<T>(getEngine(), this, null)
        {
            @MireMexInternalCodegenAPI
            @Override
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            @Override
            public void onEnter(T agent, double delayTime) {
                onEnter_waitForRestrictedArea(this, agent, delayTime);
            }

            @Override
            public void onExit(T agent) {
                onExit_waitForRestrictedArea(this, agent);
            }

            @Override
            public void onRemove(T agent) {
                onRemove_waitForRestrictedArea(this, agent);
            }
        };
    }

    private void setupParameters_waitForRestrictedArea_xjal(Delay<T> prototype, TableInput databaseInput) {
        // Manual delay: it ends only through stopDelay. That is called from
        // onEnter_waitForRestrictedArea when no area applies, or from the retry event once all
        // waiting areas are ready.
        prototype.type = Delay.MANUAL;
        prototype.capacity = prototype._capacity_DefaultValue_xjal();
        prototype.maximumCapacity = true;
        prototype.entityLocation = prototype._entityLocation_DefaultValue_xjal();
        prototype.pushProtocol = prototype._pushProtocol_DefaultValue_xjal();
        prototype.restoreEntityLocationOnExit = prototype._restoreEntityLocationOnExit_DefaultValue_xjal();
        prototype.forceStatisticsCollection = prototype._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_waitForRestrictedArea_xjal(Delay<T> prototype, TableInput databaseInput) {
    }

    protected Delay<Agent> instantiate_delayForOnEnterCallback_xjal()
    {
        // Zero-second delay whose only job is to run the caller's onEnterElevator callback as the
        // pedestrian enters.
        return new Delay<Agent>(getEngine(), this, null)
        {
            @Override
            public double delayTime(Agent agent) {
                return delayTime_delayForOnEnterCallback(this, agent);
            }

            @MireMexInternalCodegenAPI
            @Override
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }

            @Override
            public void onEnter(Agent agent, double delayTime) {
                onEnter_delayForOnEnterCallback(this, agent, delayTime);
            }
        };
    }

    private void setupParameters_delayForOnEnterCallback_xjal(Delay<Agent> prototype, TableInput databaseInput) {
        prototype.type = prototype._type_DefaultValue_xjal();
        prototype.capacity = prototype._capacity_DefaultValue_xjal();
        prototype.maximumCapacity = true;
        prototype.entityLocation = prototype._entityLocation_DefaultValue_xjal();
        prototype.pushProtocol = prototype._pushProtocol_DefaultValue_xjal();
        prototype.restoreEntityLocationOnExit = prototype._restoreEntityLocationOnExit_DefaultValue_xjal();
        prototype.forceStatisticsCollection = prototype._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void doBeforeCreate_delayForOnEnterCallback_xjal(Delay<Agent> prototype, TableInput databaseInput) {
    }

    private void onEnter_wait(Wait<T> conveyor, T agent)
    {
        // Called when a pedestrian reaches its cell; finishTaskStep turns MOVING_INSIDE_ELEVATOR
        // into WAITING_FOR_DROPOFF and starts the next task.
        finishTaskStep();
    }

    private void onExit_exit(Exit<T> exit, T agent)
    {
        // The pedestrian leaves peds and pedRecords, and its cell is freed for freeCell, before it
        // is handed back to its caller with currentFloor.c. finishTaskStep then moves DROPPING_OFF
        // to FINISHED and starts the next task.
        peds.remove(agent);
        PedRecord pd = pedRecords.remove(agent);
        pd.cell.release();
        pd.elevator.take(agent, currentFloor.c);
        nTransported++;
        finishTaskStep();
    }

    private double destinationX_moveToDoor1(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.x;
    }

    private double destinationY_moveToDoor1(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.y;
    }

    private double destinationZ_moveToDoor1(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.z;
    }

    private void onEnter_moveToDoor1(MoveTo<Agent> moveTo, Agent agent)
    {
        // Dropoff target: x = 0 on the cab's centre line, the y of doorPoint (which
        // processNextTask already offset by the side offset), and the cab's z, all converted to
        // space coordinates.
        currentTask.e = ElevatorCabFrame.toSpace(new Point(0, pedRecords.get(agent).doorPoint.y, getZ()), this, getSpace());
    }

    private double destinationX_moveToDoor(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.x;
    }

    private double destinationY_moveToDoor(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.y;
    }

    private double destinationZ_moveToDoor(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.z;
    }

    private void onEnter_moveToDoor(MoveTo<Agent> moveTo, Agent agent)
    {
        // Pickup target: the door on the pedestrian's side, without side offset, at x = 0; only
        // its y is used.
        currentTask.e = ElevatorCabFrame.toSpace(new Point(0, doorPoint(agent, 0).y, getZ()), this, getSpace());
    }

    private boolean condition_hasFreeWay(SelectOutput<Agent> selectOutput, Agent agent)
    {
        // The pedestrian's own y decides which way along its row is checked. If every cell beyond
        // its own in that direction is free, it may walk straight to its cell.
        PedRecord pd = pedRecords.get(agent);
        return pd.cell.isWayFree(agent.getY() > 0);
    }

    private double destinationX_moveToAisle(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.x;
    }

    private double destinationY_moveToAisle(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.y;
    }

    private double destinationZ_moveToAisle(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.z;
    }

    private void onEnter_moveToAisle(MoveTo<Agent> moveTo, Agent agent)
    {
        // Aisle point at x = 0 and the y of the pedestrian's cell, so the pedestrian walks along
        // the centre line and only then steps sideways into its row.
        currentTask.e = ElevatorCabFrame.toSpace(new Point(0, cellY(agent), getZ()), this, getSpace());
    }

    private double destinationX_moveToPosition(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.x;
    }

    private double destinationY_moveToPosition(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.y;
    }

    private double destinationZ_moveToPosition(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.z;
    }

    private void onEnter_moveToPosition(MoveTo<Agent> moveTo, Agent agent)
    {
        // Final target: the centre of the assigned cell.
        currentTask.e = ElevatorCabFrame.toSpace(new Point(cellX(agent), cellY(agent), getZ()), this, getSpace());
    }

    private boolean condition_hasFreeWay1(SelectOutput<Agent> selectOutput, Agent agent)
    {
        PedRecord pd = pedRecords.get(agent);
        // The side of the chosen door decides the check. A positive doorPoint.y means the front
        // door, so all cells with larger y must be free for a direct walk.
        return pd.cell.isWayFree(pedRecords.get(agent).doorPoint.y > 0);
    }

    private double destinationX_moveToAisle1(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.x;
    }

    private double destinationY_moveToAisle1(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.y;
    }

    private double destinationZ_moveToAisle1(MoveTo<Agent> moveTo, Agent agent)
    {
        return currentTask.e.z;
    }

    private void onEnter_moveToAisle1(MoveTo<Agent> moveTo, Agent agent)
    {
        // Same aisle point as on the pickup path; from there moveToDoor1 leads to the door.
        currentTask.e = ElevatorCabFrame.toSpace(new Point(0, cellY(agent), getZ()), this, getSpace());
    }

    private void onEnter_waitForRestrictedArea(Delay<T> delay, T agent, double delayTime)
    {
        // Area controllers found at the pedestrian's position on the current floor, minus the
        // ignored ones. When none are left, the delay is stopped at once and the pedestrian goes
        // on to exit.
        Position pos = agent.getPosition();
        Collection<AreaCrossing> controllers = getRestrictedAreaControllers(currentFloor.c, pos).stream()
                .filter(c -> !isIgnoredRestriction(c)).collect(Collectors.toUnmodifiableList());
        if (controllers.isEmpty()) {
            waitForRestrictedArea.stopDelay(agent);
            return;
        }
        // Otherwise the pedestrian is registered with each area, and a warning names the first
        // area that refuses it. The pedestrian then waits in this delay until the retry event
        // releases it.
        bl.of(agent).setElevator(this);
        controllers.forEach(c -> c.getArea().notifyReadyToEnter2(agent));
        List<AreaNode> disallowedNodes = controllers.stream().map(c -> c.getArea()).filter(node -> !node.isAllowedToEnter(agent)).collect(Collectors.toList());
        if (!disallowedNodes.isEmpty()) {
            markup.getSpace().warning(Messages.ElevatorMessage.PEDESTRIAN_ID_CANNOT_ENTER_RESITRICTED_AREA_AT_ELEVATOR_EXIT.getMessage(), agent.getId(), markup.getName(), disallowedNodes.get(0).getName());
        }
    }

    private void onExit_waitForRestrictedArea(Delay<T> delay, T agent)
    {
        // Exit and removal undo the same registration that was made when the pedestrian entered
        // the delay.
        bl.of(agent).setElevator(null);
        bl.of(agent).leaveWaitingAreas();
    }

    private void onRemove_waitForRestrictedArea(Delay<T> delay, T agent)
    {
        bl.of(agent).setElevator(null);
        bl.of(agent).leaveWaitingAreas();
    }

    private double delayTime_delayForOnEnterCallback(Delay<Agent> delay, Agent agent)
    {
        return 0;
    }

    private void onEnter_delayForOnEnterCallback(Delay<Agent> delay, Agent agent, double delayTime)
    {
        // pedRecords must hold the pedestrian; take() reads the same record before pushing the
        // pedestrian into enter.
        PedRecord record = pedRecords.get(agent);
        record.elevator.onEnterElevator(getCurrentFloor(), agent);
    }

    // ---------- END Flowchart ----------

    protected void call(Agent agent, Level targetLevel, PedElevator caller, PedGroup mainGroup)
    {
        // Checks that both levels are served and differ, then registers a task and a record. In
        // manual mode or after a failure, the call is only recorded. Otherwise an idle cab at the
        // caller's floor starts loading at once, and a cab already loading in task.c's direction
        // takes the new pickup into its queue. An idle cab elsewhere departs toward the caller; a
        // moving cab handles the call when it reaches that floor.
        ElevatorFloor<T> fromFloor = floorOf(agent.getLevel());
        ElevatorFloor<T> toFloor = floorOf(targetLevel);
        if (fromFloor == null) markup.error(Messages.ValidationMessage.ELEVATOR_CANNOT_SERVE_LEVEL.formatMessage(markup.getName(), agent.getLevel().getName()));
        if (toFloor == null) markup.error(Messages.ValidationMessage.ELEVATOR_CANNOT_SERVE_LEVEL.formatMessage(markup.getName(), targetLevel.getName()));
        if (fromFloor == toFloor) error("Internal error: Agent already on a target floor");
        com.miremex.libraries.pedestrian.a task = new com.miremex.libraries.pedestrian.a(agent, mainGroup, fromFloor, toFloor);
        task.startWaiting();
        PedRecord pr = new PedRecord();
        pedRecords.put(agent, pr);
        pr.elevator = caller;
        pr.task = task;
        if (manual) {
            return;
        }
        if (elevatorState == ElevatorState.FAILED) {
            return;
        }
        // A direction is chosen only if none is set: at the caller's floor it follows task.c,
        // elsewhere it points toward the caller's floor.
        if (direction == Direction.NONE) {
            if (currentFloor == fromFloor) {
                direction = task.c;
            } else {
                direction = Direction.between(currentFloor, fromFloor);
            }
        }
        if (currentFloor == fromFloor) {
            if (elevatorState == ElevatorState.IDLE) {
                setState(ElevatorState.LOADING);
                startMinStayTimer();
                queuePickups();
                processNextTask();
            } else if (elevatorState == ElevatorState.LOADING && direction == task.c) {
                queuePickups();
                processNextTask();
            }
        } else {
            if (elevatorState == ElevatorState.IDLE) {
                departOrIdle();
            }
        }
    }

    private void addFloor(Level level)
    {
        // Matches by height only. The warning does not stop the floor from being added, so two
        // floors may share a height. A trip between them then has zero distance and ends through
        // fakeMoveTo.
        Level foundLevel = floors.stream().filter(floor -> floor.c.getZ() == level.getZ()).findAny().map(floor -> floor.c).orElse(null);
        // Warn about floors sharing the same Z coordinate
        if (foundLevel != null) {
            markup.getSpace().warning(Messages.ElevatorMessage.LEVELS_IN_MAY_CONTAIN_ERROR_AND_HAVE_THE_SAME_Z_COORDINATE.getMessage(), markup.getName(), level.getName(), foundLevel.getName());
        }
        ElevatorFloor<T> floor = new ElevatorFloor<T>(level);
        floors.add(floor);
    }

    /*
     * Add the floor on which an elevator is located
     * Can be called only once
     */
    private void addMainFloor(Elevator<?> elevator)
    {
        // Must run before the other floors are added, because initFloors filters against
        // mainFloor.c. The cab also starts on this floor.
        if (mainFloor != null) error("Internal error: Cannot add two main floors");
        ElevatorFloor<T> floor = new ElevatorFloor<T>(elevator.getLevel());
        floors.add(floor);
        mainFloor = floor;
        currentFloor = floor;
    }

    private void sortFloors()
    {
        // Sorts ascending by b, then records each floor's list position in a_3. Example: floors
        // with b 300, 0 and 150 end up in the order 0, 150, 300 with indices 0, 1, 2.
        // Collections.sort is stable, so floors with equal b keep the order in which they were
        // added.
        Collections.sort(floors, (r1, r2) -> Double.compare(r1.b, r2.b));
        for (int i = 0; i < floors.size(); i++) {
            floors.get(i).a_3 = i;
        }
    }

    private boolean queuePickup(com.miremex.libraries.pedestrian.a<T> task)
    {
        // When the task is cancelled, it is not queued and false is returned, so no place is counted for
        // it.
        if (task.isCancelled()) {
            task.leaveFloors();
            return false;
        }
        // Queued at the tail. The state makes freePlaces count the task as one place taken and
        // makes processNextTask treat it as a pickup.
        taskQueue.add(task);
        task.setState(com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_PICKUP);
        return true;
    }

    private void queueDropoff(com.miremex.libraries.pedestrian.a<T> task)
    {
        if (task.isCancelled()) {
            // Only pedestrians currently inside are queued; for the others, nothing happens unless
            // the task is cancelled.
            task.leaveFloors();
        } else if (peds.contains(task.a_3)) {
            // A queued dropoff counts as one place coming free in freePlaces.
            taskQueue.add(task);
            task.setState(com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_DROPOFF);
        }
    }

    private void startMoving()
    {
        // time to the next floor
        double distance = Math.abs(getZ() - nextFloor().b);
        double travelTime;
        // Speed mode divides the distance from the current height to the next floor, converted
        // from pixels to meters, by the speed. Otherwise the time per level is scaled by the part
        // still to go. Example: time per level 10 s, floors 300 apart, cab 150 below the next
        // floor gives 10 * 150 / 300 = 5 s. Floors of equal height give 0.
        if (markup.getMovementMode() == ELEVATOR_MOVEMENT_BY_SPEED ) {
            travelTime = getSpace().getScale().toLengthUnits(distance, METER) / getSpeed();
        } else {
            double levelsDistance = Math.abs(currentFloor.b - nextFloor().b);
            if (levelsDistance == 0) {
                travelTime = 0;
            } else {
                travelTime = markup.getTimePerLevel() * (distance / levelsDistance);
            }
        }
        // Going down, riders are moved to the lower level as the cab leaves. Going up, they stay
        // on the current level until onFloorReached moves them on arrival.
        if (direction == Direction.DOWNWARD) {
            moveAgentsToLevel(nextFloor().c);
        } else {
            moveAgentsToLevel(currentFloor.c);
        }
        // A zero travel time skips the movement and fires fakeMoveTo, which still performs the
        // arrival.
        if (travelTime == 0) {
            fakeMoveTo.restart();
        } else {
            moveToInTime(getX(), getY(), nextFloor().b, travelTime, SECOND);
        }
        // Setting MOVING after the trip is scheduled also closes the doors through setState.
        setState(ElevatorState.MOVING);
    }

    private ElevatorFloor<T> floorOf(Level level)
    {
        if (level == null) markup.error(Messages.ValidationMessage.ARGUMENT_IS_NULL.formatMessage("level"));
        // Floors are matched to the level by identity; a level the elevator does not serve throws
        // a RuntimeException that names it.
        return floors.stream().filter(floor -> floor.c == level).findFirst().orElseThrow(() -> new RuntimeException(Messages.ValidationMessage.ELEVATOR_CANNOT_SERVE_LEVEL.formatMessage(markup.getName(), level.getName())));
    }

    private void onFloorReached()
    {
        // Riders are put on the level that getCurrentFloor reports before either mode handles the
        // arrival.
        moveAgentsToLevel(getCurrentFloor());
        if (manual) {
            onManualArrival();
        } else {
            onAutomaticArrival();
        }
    }

    private List<ElevatorFloor<T>> floorsInDirection(Direction direction)
    {
        // Returns the floors beyond the current one, nearest first, never the current floor
        // itself. Example with four floors and current index 1: UPWARD gives indices 2 and 3,
        // DOWNWARD gives 0. NONE throws.
        List<ElevatorFloor<T>> result = new ArrayList<ElevatorFloor<T>>();
        switch (direction) {
        case UPWARD:
            for (int k = currentFloor.a_3 + 1; k < floors.size(); k++) {
                result.add(floors.get(k));
            }
            break;
        case DOWNWARD:
            for (int k = currentFloor.a_3 - 1; k >= 0; k--) {
                result.add(floors.get(k));
            }
            break;
        default:
            throw error("Internal error: Unexpected direction " + direction);
        }
        return result;
    }

    private boolean noCallsAhead()
    {
        // True when no floor ahead in the current direction has a pickup or dropoff; direction
        // must not be NONE.
        return floorsInDirection(direction).stream().noneMatch(floor -> floor.hasPickupOrDropoff());
    }

    private void queueDropoffs()
    {
        // Riders are queued by descending cell x, so the row at x = +elevatorWidth/3 leaves before
        // the row at -elevatorWidth/3.
        currentFloor.dropoffs().stream() //
            .sorted(Comparator.comparingDouble(task -> -cellX(task.a_3))) //
            .forEach(task -> queueDropoff(task));
    }

    private void queuePickups()
    {
        // Only pickups going in the current direction are taken; the others wait for the cab to
        // come back.
        queuePickupTasks(currentFloor.pickupsGoing(direction));
    }

    private void departOrIdle()
    {
        // Prefers to continue, and turns only when calls exist solely behind; with no call
        // anywhere the cab goes idle. direction must not be NONE on entry, because
        // floorsInDirection throws for it.
        if (floorsInDirection(direction).stream().anyMatch(floor -> floor.hasPickupOrDropoff())) {
            depart();
        } else if (floorsInDirection(direction.opposite()).stream().anyMatch(floor -> floor.hasPickupOrDropoff())) {
            // Return opposite
            direction = direction.opposite();
            depart();
        } else {
            direction = Direction.NONE;
            setState(ElevatorState.IDLE);
        }
    }

    private void initFloors()
    {
        addMainFloor(markup);
        // distinct and the mainFloor filter give each level a single floor, even if
        // accessibleLevels repeats it or contains the markup's own level.
        Arrays.stream(accessibleLevels) //
            .distinct() //
            .filter(level -> level != mainFloor.c) //
            .forEach(level -> addFloor(level));
        /*
         * Sort the floors by Z coordinate
         * Store the index in the array
         */
        sortFloors();
        // FRONT configuration disables the rear door on every floor; setDoorDisabled(door, true) is what
        // disableDoor uses.
        if (markup.getDoorsConfiguration() == ElevatorDoorsConfiguration.FRONT) {
            floors.forEach(floor -> floor.setDoorDisabled(ELEVATOR_DOOR_REAR, true));
        }

        // Only warns; differing scales do not stop initialisation.
        checkFloorScales();

        createCells();
        /*
         * Check the doors against nearby obstacles on every floor
         */
        Point[] points = getDoorsPoints();
        // points[0] is the front door and points[1] the rear door, both without side offset. The
        // blocked flags are set only here, and enableDoor and disableDoor refuse to change a
        // blocked door.
        for (ElevatorFloor<T> floor : getElevatorFloors()) {
            floor.setDoorBlocked(ELEVATOR_DOOR_FRONT, isDoorBlocked(points[0], floor.c));
            floor.setDoorBlocked(ELEVATOR_DOOR_REAR, isDoorBlocked(points[1], floor.c));
        }
    }

    protected void take(Agent agent, double sideOffset)
    {
        final double hDiff = agent.getRotation() - ElevatorCabFrame.cabRotation(agent.getSpace(), this);
        ElevatorCabFrame.toCab(agent.getXYZ(), agent.getSpace(), this);
        // The pedestrian must already have a record from call or addPickupTask. It gets the first
        // free cell, and freeCell throws when none is left, so the place accounting in
        // queuePickupTasks must keep pickups within capacity.
        PedRecord pd = pedRecords.get(agent);
        pd.cell = freeCell();
        pd.cell.occupy(agent);
        pd.sideOffset = sideOffset;
        pd.task.setState(com.miremex.libraries.pedestrian.a.a_2.MOVING_INSIDE_ELEVATOR);
        // The pedestrian then enters the pickup path, whose next block is delayForOnEnterCallback;
        // being in peds makes it count as a rider.
        enter.take((T) agent);
        peds.add((T) agent);
    }

    private void setState(ElevatorState state)
    {
        // Only a warning; the state still changes.
        if (state == ElevatorState.IDLE && !manual && !peds.isEmpty()) markup.getSpace().warning(Messages.ElevatorMessage.ELEVATOR_BECAME_IDLE_WHILE_AGENTS_STILL_INSIDE.getMessage());
        // Credits the time since enterStateTime to the old state before the state is replaced.
        updateStateTime();
        ElevatorState oldState = elevatorState;
        elevatorState = state;
        // Doors close for IDLE and MOVING and open, where usable, for LOADING; FAILED leaves them
        // as they are.
        if (state != ElevatorState.FAILED) setDoorsClosed(state == ElevatorState.IDLE || state == ElevatorState.MOVING);
        if(oldState != state) markup.onStateChanged(state);
    }

    private ElevatorFloor<T> nextFloor()
    {
        // Takes the neighbour by index: UPWARD gives a_3 + 1, and every other value, NONE
        // included, gives a_3 - 1. At the top going up, or at the bottom otherwise, floors.get
        // throws IndexOutOfBoundsException, so this must only be asked when a neighbour exists
        // that way.
        return (direction == Direction.UPWARD) ? floors.get(currentFloor.a_3 + 1) : floors.get(currentFloor.a_3 - 1);
    }

    private void createCells()
    {
        // Two rows of ceil(capacity / 2) columns. Example with capacity 5 and depth 300: nCells =
        // 3, interval 100, firstCellY = 50 - 150 = -100. Row 0 (x = +width/3) gets y -100, 0, 100
        // and row 1 (x = -width/3) gets y -100, 0, so an odd capacity leaves row 1 one cell short.
        int nCells = (int)Math.ceil(elevatorCapacity / 2.0);
        double rowOffset = elevatorWidth / 3.0;
        double cellIntervalDepth = elevatorDepth / nCells;
        Cell[][] grid = new Cell[2][nCells];
        double firstCellY = cellIntervalDepth / 2.0 - elevatorDepth / 2.0;
        for (int i = 0; i < elevatorCapacity; i++) {
            // Even i fills row 0 and odd i fills row 1, so consecutive cells alternate sides.
            int row = i % 2;
            int column = i / 2;
            Cell cell = new Cell();
            cell.setLocation((row == 0 ? 1 : -1) * rowOffset, column * cellIntervalDepth + firstCellY);
            grid[row][column] = cell;
            if (column > 0) {
                // link with the previous cell of the same row
                grid[row][column - 1].forward = cell;
                cell.backward = grid[row][column - 1];
            }
            cells.add(cell);
        }
    }

    private Cell freeCell()
    {
        // First free cell in creation order; throws a RuntimeException without a message when the
        // cab is full.
        return cells.stream().filter(Cell::isFree).findFirst().orElseThrow(RuntimeException::new);
    }

    private double cellX(Agent ped)
    {
        // 0 for a pedestrian without a record; queueDropoffs sorts by this value.
        PedRecord pr = pedRecords.get(ped);
        return (pr == null) ? 0 : pr.cell.getX();
    }

    protected void build() {
        // validate stops on a bad capacity, speed, time per level or minimum stay before anything
        // is built.
        validate(markup);

        ((ElevatorDescriptor)markup.getLibraryDescriptor()).attachController(this);

        elevatorCapacity = markup.getCapacity();

        accessibleLevels = markup.accessibleLevels();

        // init agent properties
        setSpace(markup.getLevel().getOwner());
        // The cab takes the markup's level, position, rotation and speed, and the z of that level.
        setLevel(markup.getLevel());
        setXYZ(markup.getX(), markup.getY(), markup.getLevel().getZ());
        setRotation(markup.getRotation());
        setSpeed(markup.getSpeed());

        // Sizes are read in meters from the markup and converted to pixels of this agent's scale.
        this.elevatorWidth = scale.toPixels(markup.getWidth(METER), METER);
        this.elevatorDepth = scale.toPixels(markup.getDepth(METER), METER);

        this.frontDoorPoint = new Point(0, elevatorDepth / 2);
        this.rearDoorPoint = new Point(0, -elevatorDepth / 2);

        // Runs last because the floors, cells and door checks need the capacity, sizes and door
        // points set above.
        initFloors();
    }

    /**
     * Calculate door points with offset, and convert them to space coordinates.
     */
    protected List getDoorsPoints(Agent agent, double offset)
    {
        // Uses the floor of the agent's level, not currentFloor. Usable doors are listed front
        // first. Each copy is pushed outward by offset before conversion to space coordinates: a
        // front point at y 150 with offset 20 becomes 170, and the rear one becomes -170. The
        // returned list cannot be modified.
        List<Point> points = new ArrayList<Point>();
        ElevatorFloor<T> elevatorFloor = floorOf(agent.getLevel());
        if (elevatorFloor.isDoorUsable(ELEVATOR_DOOR_FRONT)) points.add(new Point(frontDoorPoint));
        if (elevatorFloor.isDoorUsable(ELEVATOR_DOOR_REAR)) points.add(new Point(rearDoorPoint));
        if (points.isEmpty()) throw markup.error(Messages.ValidationMessage.NO_AVAILABLE_DOORS_FOR_ELEVATOR_AT_LEVEL.formatMessage(elevatorFloor.c.getName(), markup.getName()));
        points.forEach(point -> offsetDoorPoint(point, offset));
        return points.stream().map(point -> ElevatorCabFrame.toSpace(point, this, getSpace())).collect(Collectors.toUnmodifiableList());
    }

    void startMinStayTimer()
    {
        // Started only when currentFloor.isStopFor(direction) holds and the minimum stay time is positive.
        if (currentFloor.isStopFor(direction) && markup.minStayTime() > 0) {
            minStayTimeEvent.restart(markup.minStayTime());
        }
    }

    private void setDoorsClosed(boolean close)
    {
        // A door opens only when opening is requested and currentFloor.isDoorUsable(door) holds for it;
        // otherwise it is closed.
        boolean isFrontDoorClosed = (!close && currentFloor.isDoorUsable(ELEVATOR_DOOR_FRONT)) ? false : true;
        boolean isRearDoorClosed = (!close && currentFloor.isDoorUsable(ELEVATOR_DOOR_REAR)) ? false : true;
        // Only the shaft on currentFloor's level is changed; when there is no such shaft, nothing
        // is updated.
        ElevatorShaft shaft = markup.getShafts().stream().filter(s -> s.getLevel() == currentFloor.c).findFirst().orElse(null);
        if (shaft != null) {
            shaft.setFrontDoorOpen(!isFrontDoorClosed);
            shaft.setRearDoorOpen(!isRearDoorClosed);
        }
    }

    public void fail()
    {
        // Repeated calls do nothing.
        if (isFailed()) return;
        // The state is set before stopping, so the doors are not touched and the cab halts where
        // it is, possibly between floors; resume can later continue from there.
        setState(ElevatorState.FAILED);
        if (isMoving()) {
            stop();
        }
        markup.onFailed();
    }

    public void repair()
    {
        // Manual mode returns to LOADING if tasks remain and to IDLE otherwise. Automatic mode
        // goes through resume, which also handles a cab stopped between floors.
        if (!isFailed()) return;
        if (manual) {
            if (hasTasks()) {
                setState(ElevatorState.LOADING);
            } else {
                setState(ElevatorState.IDLE);
            }
        } else {
            resume();
        }
        markup.onRepaired();
    }

    public boolean isFailed()
    {
        if (elevatorState == ElevatorState.FAILED) return true;
        return false;
    }

    @Override
    public Agent remove(Agent agent)
    {
        // Handles only riders; any other agent gives null. The task is cancelled and detached, the
        // cell is freed, and the pedestrian is taken out of whichever block holds it; the && chain
        // stops at the first block that had it.
        if (peds.remove(agent)) {
            PedRecord pr = pedRecords.remove(agent);
            com.miremex.libraries.pedestrian.a task = (pr != null) ? pr.task : null;
            if(task != null) {
                task.cancel();
                task.leaveFloors();
            }
            if (pr != null && pr.cell != null) {
                pr.cell.release();
            }
            // When the pedestrian is found in a walking or delay block, currentTask is cleared and
            // the next task started. When it is found only in wait, it was a resting rider, so its
            // queued task is dropped instead.
            if(delayForOnEnterCallback.remove(agent) == null
               && moveToDoor.remove(agent) == null
               && moveToAisle.remove(agent) == null
               && moveToPosition.remove(agent) == null
               && moveToAisle1.remove(agent) == null
               && moveToDoor1.remove(agent) == null
               && waitForRestrictedArea.remove((T) agent) == null) {
                if(wait.remove((T) agent) != null) {
                    taskQueue.remove(task);
                } else {
                    error("Internal error: Agent is not found!");
                }
            } else {
                currentTask = null;
                processNextTask();
            }
            return agent;
        }
        return null;
    }

    public ElevatorState getState()
    {
        return elevatorState;
    }

    public List<ElevatorCall<T>> getCalls()
    {
        // Lists at most two calls per floor, floors in ascending order and UPWARD before DOWNWARD,
        // built from pickups only.
        List<ElevatorCall<T>> calls = new ArrayList<ElevatorCall<T>>();
        for (ElevatorFloor<T> floor : floors) {
            if (floor.hasPickupGoing(Direction.UPWARD)) {
                calls.add(new ElevatorCall<T>(floor, Direction.UPWARD));
            }
            if (floor.hasPickupGoing(Direction.DOWNWARD)) {
                calls.add(new ElevatorCall<T>(floor, Direction.DOWNWARD));
            }
        }
        return calls;
    }

    public ElevatorDirection getCurrentDirection()
    {
        return direction.elevatorDirection;
    }

    public Set<T> getPeds()
    {
        // Read-only view that reflects later changes to peds.
        return Collections.unmodifiableSet(peds);
    }

    protected void cancel(T agent, boolean waitingOnly)
    {
        // Without a record nothing happens. Otherwise the task is cancelled and removed from the
        // queue. Only when waitingOnly is set is it also detached from its floors and cleared from
        // currentTask, followed by processNextTask.
        PedRecord pr = pedRecords.remove(agent);
        if (pr == null) return;
        com.miremex.libraries.pedestrian.a task = pr.task;
        task.cancel();
        taskQueue.remove(task);
        if (waitingOnly) {
            task.leaveFloors();
            if (currentTask == task) {
                currentTask = null;
            }
            processNextTask();
        }
    }

    private void offsetDoorPoint(Point doorLocation, double peopleSideOffset)
    {
        // Pushes the point away from the cab centre along y; y = 0 counts as the front side.
        // Example: rear y = -150 with offset 20 gives -170, and front y = 150 gives 170.
        if (doorLocation.y < 0) {
            doorLocation.y -= peopleSideOffset;
        } else {
            doorLocation.y += peopleSideOffset;
        }
    }

    private void addRouteLevels(List<ElevatorFloor<T>> routeFloors, Direction direction, List<Level> targetFloors, boolean inclusive)
    {
        // inclusive selects floors with a pickup going this direction; otherwise it selects floors
        // that are a stop for it. If the first selected level equals the last level already in the
        // route, it is dropped, so a floor where the cab turns is not listed twice.
        List<Level> inclusiveTargets = routeFloors.stream().filter(floor -> inclusive ? floor.hasPickupGoing(direction) : floor.isStopFor(direction)).map(floor -> floor.c).collect(Collectors.toList());
        if (!inclusiveTargets.isEmpty() && !targetFloors.isEmpty() && inclusiveTargets.get(0) == targetFloors.get(targetFloors.size() - 1)) {
            inclusiveTargets.remove(0);
        }
        targetFloors.addAll(inclusiveTargets);
    }

    public void resetStats()
    {
        // All statistics restart from now, in seconds, and the per-floor counters are reset too.
        resetStatsTime = time(SECOND);
        nTransported = 0;
        enterStateTime = time(SECOND);
        stateTimes.clear();
        floors.forEach(ElevatorFloor::resetStatistics);
    }

    private void updateStateTime()
    {
        // Adds the finished stint to the state's total. Example: a LOADING total of 20 s, entered
        // at 100 s, now 130 s, gives 50 s, and the next stint starts counting at 130 s.
        double timeInState = stateTimes.getOrDefault(elevatorState, 0.0).doubleValue();
        double now = time(SECOND);
        timeInState += now - enterStateTime;
        stateTimes.put(elevatorState, timeInState);
        enterStateTime = now;
    }

    public double timeInState(ElevatorState state, TimeUnits units)
    {
        // Totals hold finished stints only, so the running stint is added when the current state
        // is asked for.
        double timeInState = stateTimes.getOrDefault(state, 0.0).doubleValue();
        if (state == elevatorState) {
            timeInState += time(SECOND) - enterStateTime;
        }
        return SECOND.convertTo(timeInState, units);
    }

    public double utilization()
    {
        // Busy time is MOVING plus LOADING since resetStats, divided by the same period; 0 when no
        // time has passed. Example: 30 s moving and 20 s loading over 200 s gives 0.25.
        double totalTime = time(SECOND) - resetStatsTime;
        if (totalTime == 0) return 0;
        double busyTime = 0;
        busyTime += timeInState(ElevatorState.MOVING, SECOND);
        busyTime += timeInState(ElevatorState.LOADING, SECOND);
        return busyTime / totalTime;
    }

    public double totalTravelTime(TimeUnits units)
    {
        return timeInState(ElevatorState.MOVING, units);
    }

    protected double meanWaitingTime(TimeUnits units)
    {
        // Waiting time summed over all floors, divided by the number of pedestrians picked up; 0
        // when nobody was picked up.
        double totalWaitingTime = floors.stream().mapToDouble(floor -> floor.getWaitingTime(SECOND)).sum();
        totalWaitingTime = SECOND.convertTo(totalWaitingTime, units);
        int nPedsPickedUp = floors.stream().mapToInt(floor -> floor.getPickedUpCount()).sum();
        return nPedsPickedUp == 0 ? 0 : totalWaitingTime / nPedsPickedUp;
    }

    public double meanWaitingTime(Level level, TimeUnits units)
    {
        ElevatorFloor<T> floor = floorOf(level);
        return floor.getPickedUpCount() == 0 ? 0 : floor.getWaitingTime(units) / floor.getPickedUpCount();
    }

    public int nPickedUpPeds(Level level)
    {
        return floorOf(level).getPickedUpCount();
    }

    public int nDroppedOffPeds(Level level)
    {
        return floorOf(level).getDroppedOffCount();
    }

    public int nTransportedPeds()
    {
        return nTransported;
    }

    public void setManualMode(boolean manualMode)
    {
        // The keep flag follows the request even when the mode does not change, and switching off
        // also drops a pending manual target.
        if (manualMode) {
            keepManualMode = true;
        } else {
            keepManualMode = false;
            manualTargetFloor = null;
        }
        if (this.manual == manualMode) return;
        this.manual = manualMode;
        // While the cab has failed, only the flag changes; repair applies the mode later.
        if (isFailed()) return;
        // Back to automatic: a cab that is not moving resumes at once, and a moving one is handled
        // by onAutomaticArrival when it reaches the next floor.
        if (!this.manual && !isMoving()) {
            resume();
        }
        if (this.manual) {
            // To manual: the direction is cleared, the cab stopped and the minimum stay cancelled;
            // the cab goes idle unless tasks are still running.
            direction = Direction.NONE;
            stop();
            minStayTimeEvent.reset();
            if (!hasTasks()) {
                setState(ElevatorState.IDLE);
            }
        }
    }

    protected void moveTo(Level floor, boolean keepManualMode)
    {
        if (floor == null) markup.error(Messages.ValidationMessage.ARGUMENT_IS_NULL.formatMessage("floor"));
        if (isFailed()) markup.error(Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_MOVE.formatMessage(markup.getName()));
        ElevatorFloor<T> targetFloor = floorOf(floor);
        // Only a cab standing still at the target is refused, with a warning; a moving cab passing
        // through the target floor is accepted.
        if (!isBetweenFloors() && currentFloor == targetFloor && elevatorState != ElevatorState.MOVING) {
            markup.getSpace().warning(Messages.ElevatorMessage.ELEVATOR_ALREADY_ON_TARGET_FLOOR.getMessage(), markup.getName());
            return;
        }
        // Entering manual mode here stops automatic dispatching, and the minimum stay is cancelled
        // so its action cannot start a departure.
        manual = true;
        manualTargetFloor = targetFloor;
        this.keepManualMode = keepManualMode;
        minStayTimeEvent.reset();
        // With tasks still running, only the direction is set; onNoMoreTasks departs toward
        // manualTargetFloor when the last task finishes.
        if (hasPendingTasks()) {
            direction = Direction.between(currentFloor, manualTargetFloor);
        } else if (isBetweenFloors()) {
            // Between floors, a cab already moving toward the target keeps going. To reverse,
            // currentFloor is advanced first so that, after the flip, nextFloor() is the floor
            // just left. Example: moving up from index 1 to 2 with a target below, currentFloor
            // becomes 2 and the cab heads back to 1.
            Direction targetDirection = Direction.towards(getZ(), manualTargetFloor);
            if (isMoving() && targetDirection == direction) return;
            if (direction == Direction.NONE) updateDirectionFromPosition();
            if (targetDirection == direction.opposite()) {
                currentFloor = nextFloor();
                direction = targetDirection;
            }
            depart();
        } else {
            // At a floor's height: if it is the target, the cab halts and the arrival runs now;
            // otherwise it departs toward the target.
            if (currentFloor == manualTargetFloor) {
                stop();
                onFloorReached();
            } else {
                direction = Direction.between(currentFloor, manualTargetFloor);
                depart();
            }
        }
    }

    public void pickUpPeds(Collection<? extends Agent> agents)
    {
        if (isFailed()) markup.error(Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_PICK_UP_PASSENGERS.formatMessage(markup.getName()));
        // Refused with a warning while moving or between floors. LOADING is set before the agents
        // are checked, so the doors open even if none of them can be picked up.
        if (isMoving() || isBetweenFloors()) {
            markup.getSpace().warning(Messages.ElevatorMessage.ELEVATOR_IS_MOVING_AND_CANNOT_PICK_UP_PASSENGERS.getMessage(), markup.getName());
            return;
        }
        hasTasks();
        setState(ElevatorState.LOADING);
        List<com.miremex.libraries.pedestrian.a<T>> tasks = new ArrayList<com.miremex.libraries.pedestrian.a<T>>();
        for (Agent agent : agents) {
            PedRecord pr = pedRecords.get(agent);
            if (pr == null) markup.error(Messages.ValidationMessage.CANNOT_PICKUP_PEDESTRIAN_NOT_FOUND_IN_WAITING_QUEUE.formatMessage(agent.getId(), markup.getName()));
            com.miremex.libraries.pedestrian.a task = pr.task;
            if (task == null) error("Internal error: task not found");
            // Agents already queued, walking in or on board are skipped with a warning; unknown
            // agents, or ones not waiting on this floor, are errors.
            if (task.getState() == com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_PICKUP
                    || task.getState() == com.miremex.libraries.pedestrian.a.a_2.PICKING_UP
                    || task.getState() == com.miremex.libraries.pedestrian.a.a_2.MOVING_INSIDE_ELEVATOR) {
                markup.getSpace().warning(Messages.ElevatorMessage.PED_IS_ALREADY_BEING_PICKED_UP.getMessage(), agent.getId());
                continue;
            }
            if (!currentFloor.pickups().contains(pr.task)) markup.error(Messages.ValidationMessage.CANNOT_PICKUP_PEDESTRIAN_NOT_FOUND_IN_WAITING_QUEUE.formatMessage(agent.getId(), markup.getName()));
            if (task.getState() != com.miremex.libraries.pedestrian.a.a_2.WAITING_FOR_PICKUP) {
                error("Internal error: unexpected state: " + task.getState());
            }
            // A member of task.b can be picked up only together with all of task.b.getPeds();
            // otherwise it is skipped with a warning.
            if (task.b != null && !agents.containsAll(task.b.getPeds())) {
                markup.getSpace().warning(Messages.ElevatorMessage.ELEVATOR_CANNOT_PICKUP_PART_OF_THE_GROUP.getMessage(), agent.getId(), task.b.getId(), markup.getName());
                continue;
            }
            tasks.add(task);
        }
        // Capacity still applies: tasks that do not fit are not queued and keep waiting on the
        // floor.
        queuePickupTasks(tasks);
        processNextTask();
    }

    protected void dropOffPeds(Collection<? extends Agent> agents)
    {
        if (isFailed()) markup.error(Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_DROP_OFF_PASSENGERS.formatMessage(markup.getName()));
        // Same guards as pickUpPeds. Agents already leaving are skipped, and a task must be
        // waiting for dropoff or still walking to its cell.
        if (isMoving() || isBetweenFloors()) {
            markup.getSpace().warning(Messages.ElevatorMessage.ELEVATOR_IS_MOVING_AND_CANNOT_DROP_OFF_PASSENGERS.getMessage(), markup.getName());
            return;
        }
        hasTasks();
        setState(ElevatorState.LOADING);
        for (Agent agent : agents) {
            PedRecord pr = pedRecords.get(agent);
            if (pr == null) markup.error(Messages.ValidationMessage.CANNOT_DROPOFF_PEDESTRIAN_IS_NOT_INSIDE_THE_ELEVATOR.formatMessage(agent.getId()));
            com.miremex.libraries.pedestrian.a task = pr.task;
            if (task == null) error("Internal error: task not found");
            if (task.getState() == com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_DROPOFF
                    || task.getState() == com.miremex.libraries.pedestrian.a.a_2.DROPPING_OFF) {
                markup.getSpace().warning(Messages.ElevatorMessage.PED_IS_ALREADY_BEING_DROPPED_OFF.getMessage(), agent.getId());
                continue;
            }
            if (task.getState() != com.miremex.libraries.pedestrian.a.a_2.WAITING_FOR_DROPOFF
                    && task.getState() != com.miremex.libraries.pedestrian.a.a_2.MOVING_INSIDE_ELEVATOR) {
                error("Internal error: unexpected state: " + task.getState());
            }
            if (task.b != null && !agents.containsAll(task.b.getPeds())) {
                markup.getSpace().warning(Messages.ElevatorMessage.ELEVATOR_CANNOT_DROPOFF_PART_OF_THE_GROUP.getMessage(), agent.getId(), task.b.getId(), markup.getName());
                continue;
            }
            // queueDropoff queues only riders in peds; other agents are left without a warning.
            queueDropoff(pr.task);
        }
        processNextTask();
    }

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative()
    {
        return this;
    }

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
    {
        // The caller block that registered the pedestrian, or null when the pedestrian has no
        // record.
        return (pedRecords.get(agent) == null) ? null : pedRecords.get(agent).elevator;
    }

    public Level getTargetFloor()
    {
        // Example of the lookup below: moving up with floors 2, 3, 4 ahead, none a stop for
        // UPWARD, and floor 4 holding a pickup going down, the result is floor 4's level. Without
        // such a pickup, a moving cab reports its next floor.
        if (elevatorState == ElevatorState.IDLE || elevatorState == ElevatorState.FAILED) {
            return null;
        }
        if (manual) {
            return (manualTargetFloor == null) ? null : manualTargetFloor.c;
        }
        if (direction == Direction.NONE) return null;
        List<ElevatorFloor<T>> ahead = floorsInDirection(direction);
        // The nearest floor ahead with isStopFor(direction) wins. Otherwise the farthest ahead with
        // a(opposite), where the elevator would turn. Otherwise the next floor while moving.
        for (ElevatorFloor<T> floor : ahead) {
            if (floor.isStopFor(direction)) return floor.c;
        }

        for (int i = ahead.size() - 1; i >= 0; i--) {
            ElevatorFloor<T> floor = ahead.get(i);
            if (floor.hasPickupGoing(direction.opposite())) {
                return floor.c;
            }
        }
        if (isMoving()) {
            return nextFloor().c;
        }
        return null;
    }

    private boolean hasPendingTasks()
    {
        // A failed elevator reports no pending tasks even if some are queued.
        if (!isFailed() && (currentTask != null || !taskQueue.isEmpty())) return true;
        return false;
    }

    protected void addPickupTask(Agent agent, PedElevator caller, PedGroup mainGroup)
    {
        // Registers a pedestrian as waiting on its floor, without a target level and without
        // dispatching: no direction is set and the cab is not moved.
        ElevatorFloor<T> fromFloor = floorOf(agent.getLevel());
        com.miremex.libraries.pedestrian.a task = new com.miremex.libraries.pedestrian.a(agent, mainGroup, fromFloor);
        task.startWaiting();
        PedRecord pr = new PedRecord();
        pedRecords.put(agent, pr);
        pr.elevator = caller;
        pr.task = task;
    }

    protected void deleteCallsOnFloor(Level level)
    {
        // Every pickup task on the level is cancelled and detached from its floors; the
        // pedestrians' records stay in pedRecords.
        floorOf(level).pickups().stream().forEach(task -> {
            task.cancel();
            task.leaveFloors();
        });
    }

    /**
     * If an elevator is not moving, return current floor
     */
    public Level getCurrentFloor()
    {
        // A height below currentFloor's b reports nextFloor() instead; at or above that value, the
        // current floor is returned.
        if (getZ() < currentFloor.b) {
            return nextFloor().c;
        } else {
            return currentFloor.c;
        }
    }

    protected Set<T> getWaitingPeds(Level level)
    {
        // Cancelled tasks are left out, and the result is a new unmodifiable set.
        return floorOf(level).pickups().stream().filter(task -> !task.isCancelled()).map(task -> task.a_3).collect(Collectors.toUnmodifiableSet());
    }

    private void onManualArrival()
    {
        // Passing an intermediate floor: the cab keeps travelling without stopping or notifying.
        if (manualTargetFloor != null && currentFloor != manualTargetFloor) {
            startMoving();
            return;
        }
        manualTargetFloor = null;
        direction = Direction.NONE;
        setState(ElevatorState.IDLE);
        // With keepManualMode false, the cab drops back to automatic here, before the arrival
        // callback.
        if (!keepManualMode) manual = false;
        List<T> waitingPeds = currentFloor.pickups().stream().map(task -> task.a_3).collect(Collectors.toList());
        markup.onArrival(currentFloor.c, waitingPeds);
        // The callback may have failed the cab or set manual mode again, so both are checked
        // before automatic work resumes.
        if (isFailed() || manual) return;
        resume();
    }

    /*
     * Handle arrival at a floor in automatic mode:
     * stop to drop off and pick up pedestrians or continue moving.
     */
    private void onAutomaticArrival()
    {
        // A cab without a direction is treated as going up for this arrival.
        if (direction == Direction.NONE) {
            direction = Direction.UPWARD;
        }
        boolean idle = noCallsAhead();
        // The cab stops when this floor is a stop for the direction, or when nothing lies ahead
        // and anyone at all waits here.
        boolean stop = currentFloor.isStopFor(direction) || (idle && currentFloor.hasPickup());
        List<T> waitingPeds = currentFloor.pickups().stream().map(task -> task.a_3).collect(Collectors.toList());
        if (stop) {
            // With nothing ahead and nobody here going this way, the cab turns, so the pickups
            // queued below are those going the other way.
            if (!currentFloor.hasPickupGoing(direction) && idle) {
                direction = direction.opposite();
            }
            markup.onArrival(currentFloor.c, waitingPeds);
            // The arrival callback may switch to manual or fail the cab; in that case this method
            // leaves the floor to those paths.
            if (manual || isFailed()) return;
            // No pickup here and no call anywhere: direction becomes NONE, so the minimum stay or
            // onNoMoreTasks makes the cab idle instead of departing.
            if (!currentFloor.hasPickup() && floorsInDirection(direction).stream().noneMatch(floor -> floor.hasPickupOrDropoff()) && floorsInDirection(direction.opposite()).stream().noneMatch(floor -> floor.hasPickupOrDropoff())) {
                direction = Direction.NONE;
            }
            startMinStayTimer();
            // Dropoffs are queued before pickups, so they stand first in taskQueue and riders
            // leave before new ones are fetched.
            queueDropoffs();
            queuePickups();
            processNextTask();
            setState(ElevatorState.LOADING);
            return;
        }
        // Passing without a stop: the cab continues if calls lie ahead, turns if they lie only
        // behind, and otherwise reports the arrival and goes idle.
        if (floorsInDirection(direction).stream().noneMatch(floor -> floor.hasPickupOrDropoff())) {
            if (floorsInDirection(direction.opposite()).stream().noneMatch(floor -> floor.hasPickupOrDropoff())) {
                markup.onArrival(currentFloor.c, waitingPeds);
                if (manual || isFailed()) return;
                direction = Direction.NONE;
                setState(ElevatorState.IDLE);
            } else {
                direction = direction.opposite();
                startMoving();
            }
        } else {
            startMoving();
        }
    }

    private boolean isBetweenFloors()
    {
        // Exact comparison of heights: any difference, however small, counts as between floors.
        if (currentFloor.b != getZ()) return true;
        return false;
    }

    private ElevatorFloor<T> nearestFloor(Stream<? extends ElevatorFloor<T>> candidates)
    {
        // Nearest by absolute height difference to the cab; null for an empty stream. Equal
        // distances keep the stream order, since sorted is stable on ordered streams.
        Function<ElevatorFloor<T>, Double> heightDistance = floor -> Math.abs(floor.b - getZ());
        return candidates.sorted((f1, f2) -> Double.compare(heightDistance.apply(f1), heightDistance.apply(f2))).findFirst().orElse(null);
    }

    public boolean isManualMode()
    {
        return manual;
    }

    private void resume()
    {
        // Between floors the cab continues in its current direction, deriving one from its height
        // if none is set.
        if (isBetweenFloors()) {
            if (direction == Direction.NONE) {
                updateDirectionFromPosition();
            }
            startMoving();
            return;
        }
        // Tasks on this floor that are cancelled are dropped first, so they are not served on
        // resume.
        currentFloor.dropoffs().stream().filter(task -> task.isCancelled()).forEach(task -> task.leaveFloors());
        currentFloor.pickups().stream().filter(task -> task.isCancelled()).forEach(task -> task.leaveFloors());
        // No queued work, nothing to drop here, and either riders aboard or nobody waiting here:
        // head for the nearest floor with a dropoff, else the nearest floor with a pickup, else go
        // idle.
        if (!hasTasks() && !currentFloor.hasDropoff() && (!peds.isEmpty() || !currentFloor.hasPickup())) {
            ElevatorFloor<T> destination = nearestFloor(floors.stream().filter(floor -> floor.hasDropoff()));
            if (destination == null) {
                destination = nearestFloor(floors.stream().filter(floor -> floor.hasPickup()));
            }
            if (destination == null) {
                direction = Direction.NONE;
                setState(ElevatorState.IDLE);
            } else {
                direction = Direction.between(currentFloor, destination);
                startMoving();
            }
            return;
        }
        // Otherwise the cab loads here, going UPWARD by default and turning when the pickups here
        // go only the other way.
        if (direction == Direction.NONE) {
            direction = Direction.UPWARD;
        }
        if (currentFloor.hasPickup() && !currentFloor.hasPickupGoing(direction)) {
            direction = direction.opposite();
        }
        startMinStayTimer();
        setState(ElevatorState.LOADING);
        queueDropoffs();
        queuePickups();
        processNextTask();
    }

    private Point doorPoint(Agent agent, double peopleSideOffset, boolean forSpecificPed)
    {
        boolean compareRestrictions = false;
        Point doorPoint;
        // With both doors usable, the side follows the pedestrian's position in cab coordinates: a
        // negative y picks the rear door, otherwise the front. With one usable door that door is
        // used; with none, an error is raised.
        if (currentFloor.isDoorUsable(ELEVATOR_DOOR_FRONT)) {
            if (currentFloor.isDoorUsable(ELEVATOR_DOOR_REAR)) {
                Point otherPoint;
                if (ElevatorCabFrame.toCab(agent.getXYZ(), agent.getSpace(), this).y < 0) {
                    doorPoint = rearDoorPoint;
                    otherPoint = frontDoorPoint;
                } else {
                    doorPoint = frontDoorPoint;
                    otherPoint = rearDoorPoint;
                }
                if (compareRestrictions && restrictionAt(otherPoint, agent).isLessSevereThan(restrictionAt(doorPoint, agent))) {
                    doorPoint = otherPoint;
                }
            } else {
                doorPoint = frontDoorPoint;
            }
        } else {
            if (!currentFloor.isDoorUsable(ELEVATOR_DOOR_REAR)) {
                throw markup.error(Messages.ValidationMessage.NO_AVAILABLE_DOORS_FOR_ELEVATOR_AT_LEVEL.formatMessage(currentFloor.c.getName(), markup.getName()));
            }
            doorPoint = rearDoorPoint;
        }
        // A copy is offset, so the stored door points never change.
        Point door = new Point(doorPoint);
        offsetDoorPoint(door, peopleSideOffset);
        return door;
    }

    protected List<ElevatorFloor<T>> getElevatorFloors()
    {
        // Read-only view of the sorted floors.
        return Collections.unmodifiableList(floors);
    }

    public void enableDoor(Level floor, ElevatorDoor door)
    {
        // While isDoorBlocked(door) holds on that floor, availability is left unchanged and only a warning is
        // given.
        if (floorOf(floor).isDoorBlocked(door)) {
            markup.getSpace().warning(Messages.ElevatorMessage.CANNOT_CHANGE_ELEVATOR_DOOR_AVAILABILITY.getMessage(), markup.getName(), floor.getName());
            return;
        }
        floorOf(floor).setDoorDisabled(door, false);
    }

    public void disableDoor(Level floor, ElevatorDoor door)
    {
        if (floorOf(floor).isDoorBlocked(door)) {
            markup.getSpace().warning(Messages.ElevatorMessage.CANNOT_CHANGE_ELEVATOR_DOOR_AVAILABILITY.getMessage(), markup.getName(), floor.getName());
            return;
        }
        floorOf(floor).setDoorDisabled(door, true);
    }

    public boolean isDoorEnabled(Level floor, ElevatorDoor door)
    {
        return !floorOf(floor).isDoorDisabled(door);
    }

    protected Point[] getDoorsPoints()
    {
        // Fresh copies in cab coordinates without offset: index 0 is the front door, index 1 the
        // rear door.
        return new Point[] { new Point(frontDoorPoint), new Point(rearDoorPoint) };
    }

    protected void onRestrictedAreaQueueUpdate(Agent agent)
    {
        // Schedules a zero-delay retry only when none is pending, so several queue updates in the
        // same instant lead to a single check. The pedestrian must have a record.
        PedRecord pr = pedRecords.get(agent);
        if (pr.restrictedAreaEvent == null) {
            pr.restrictedAreaEvent = create_TryEnterToRestrictedAreaEvent(0, agent);
        }
    }

    private Point doorPoint(Agent agent, double peopleSideOffset)
    {
        return doorPoint(agent, peopleSideOffset, false);
    }

    private RestrictionResult restrictionAt(Point p, Agent ped)
    {
        // Offsets a copy of the door point by the pedestrian's side offset and looks up the areas
        // there on the current floor. No area gives NO_RESTRICTION. A refusing area that is not
        // ignored returns NOT_ALLOWED_TO_ENTER at once, and an ignored one is remembered as
        // IGNORED_RESTRICTION; otherwise the result is ALLOWED_TO_ENTER.
        Point point = new Point(p);
        offsetDoorPoint(point, pedRecords.get(ped).sideOffset);
        Point global = ElevatorCabFrame.toSpace(point, this, currentFloor.c.getOwner());
        Collection<AreaCrossing> controllers = getRestrictedAreaControllers(currentFloor.c, global);
        if (controllers.isEmpty()) {
            return RestrictionResult.NO_RESTRICTION;
        }
        RestrictionResult result = RestrictionResult.ALLOWED_TO_ENTER;
        for (AreaCrossing controller : controllers) {
            if (!controller.getArea().isAllowedToEnter(ped)) {
                if (isIgnoredRestriction(controller)) {
                    result = RestrictionResult.IGNORED_RESTRICTION;
                } else {
                    return RestrictionResult.NOT_ALLOWED_TO_ENTER;
                }
            }
        }
        return result;
    }

    protected Collection<AreaCrossing> getRestrictedAreaControllers(Level level, Point p)
    {
        // Depends on pedSettings, which get_PedSettings fills only when the owner is a
        // PedSettings.
        return pedSettings.getPedLevel(level).findAreasAt(p);
    }

    protected boolean isIgnoredRestriction(AreaCrossing controller)
    {
        // As written, every controller counts as ignored. onEnter_waitForRestrictedArea therefore
        // finds no applicable area, and restrictionAt never returns NOT_ALLOWED_TO_ENTER;
        // overriding this method in a subclass changes both.
        return true;
    }

    public Set<T> getWaitingPeds()
    {
        // Waiting pedestrians of all floors, without cancelled tasks, as a new unmodifiable set.
        return floors.stream().flatMap(floor -> floor.pickups().stream()).filter(task -> !task.isCancelled()).map(task -> task.a_3).collect(Collectors.toUnmodifiableSet());
    }

    public Level getPedTargetFloor(Agent agent)
    {
        PedRecord pr = pedRecords.get(agent);
        // null when the pedestrian is not registered with this elevator.
        return (pr != null) ? pr.task.getTargetLevel() : null;
    }

    /**
     * In contrast to getCurrentFloor, returns the next floor while the elevator is moving
     * and the nearest floor when it is stopped between floors.
     */
    public Level getNearestFloor()
    {
        // A cab stopped between floors compares all floors, not only its two neighbours.
        if (isBetweenFloors()) {
            if (elevatorState == ElevatorState.MOVING) {
                return nextFloor().c;
            }
            return nearestFloor(floors.stream()).c;
        }
        return currentFloor.c;
    }

    private void processNextTask()
    {
        // At most one task runs at a time; the next one starts from finishTaskStep, remove or
        // cancel.
        if (currentTask != null) return;

        // An empty queue hands over to onNoMoreTasks, which decides between idling and departing.
        if (taskQueue.isEmpty()) {
            onNoMoreTasks();
            return;
        }
        // The head decides the kind of task. With a pickup at the head, the queued pickup whose
        // pedestrian is closest in 2D to the markup's position goes first; otherwise tasks are
        // taken in queue order.
        if (taskQueue.getFirst().getState() == com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_PICKUP) {
            // Pick up the nearest waiting pedestrian first
            final Point xyz = markup.getXYZ();
            currentTask = taskQueue.stream()
                    .filter(task -> task.getState() == com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_PICKUP)
                    .min(Comparator.comparingDouble(task -> xyz.distanceSq2D(task.a_3.getXYZ()))).orElse(null);
            taskQueue.remove(currentTask);
        } else {
            currentTask = taskQueue.removeFirst();
        }
        Agent agent = currentTask.a_3;
        PedRecord pr = pedRecords.get(agent);
        // Dropoff: the exit door is fixed now, side offset included, and freeing the pedestrian
        // from wait sends it along the exit path through hasFreeWay1. Pickup: the caller's
        // sendToDoor is asked to bring the pedestrian to the door.
        if (currentTask.getState() == com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_DROPOFF) {
            pr.doorPoint = doorPoint(agent, pr.sideOffset, true);
            if (!wait.free((T) agent)) {
                error("Internal error: cannot dropoff ped");
            }
            currentTask.setState(com.miremex.libraries.pedestrian.a.a_2.DROPPING_OFF);
        } else if (currentTask.getState() == com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_PICKUP) {
            pr.elevator.sendToDoor(agent);
            currentTask.setState(com.miremex.libraries.pedestrian.a.a_2.PICKING_UP);
        } else {
            error("Internal error: unexpected task state");
        }
    }

    private void onNoMoreTasks()
    {
        // A failed cab waits for repair, and manual mode finishes or continues the manual trip. In
        // automatic mode the cab idles without a direction; otherwise it departs only once the
        // minimum stay is over, leaving the departure to the timer action while the timer still
        // runs.
        if (isFailed()) {
            return;
        }
        if (manual) {
            if (manualTargetFloor != null) {
                if (currentFloor == manualTargetFloor) {
                    manualTargetFloor = null;
                    setState(ElevatorState.IDLE);
                } else {
                    depart();
                }
            } else {
                setState(ElevatorState.IDLE);
            }
            return;
        }
        if (direction == Direction.NONE) {
            setState(ElevatorState.IDLE);
            return;
        }

        if (!minStayTimeEvent.isActive()) {
            departOrIdle();
        }
    }

    boolean hasTasks()
    {
        // True while a task is running or queued; unlike hasPendingTasks, it ignores failure.
        return (currentTask == null && taskQueue.isEmpty()) ? false : true;
    }

    /**
     * Assumes currentTask != null
     */
    private void finishTaskStep()
    {
        // Called from wait on arrival and from exit on leaving. IN_QUEUE_FOR_DROPOFF passes
        // unchanged and any other unlisted state is an internal error. In every accepted case the
        // slot is cleared and the next task started.
        if (currentTask.getState() == com.miremex.libraries.pedestrian.a.a_2.MOVING_INSIDE_ELEVATOR) {
            currentTask.setState(com.miremex.libraries.pedestrian.a.a_2.WAITING_FOR_DROPOFF);
        } else if (currentTask.getState() == com.miremex.libraries.pedestrian.a.a_2.DROPPING_OFF) {
            currentTask.setState(com.miremex.libraries.pedestrian.a.a_2.FINISHED);
        } else if (currentTask.getState() != com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_DROPOFF) {
            error("Internal error: unexpected task state: " + currentTask.getState().name());
        }
        currentTask = null;
        processNextTask();
    }

    private int freePlaces()
    {
        // Capacity minus riders, plus one per queued dropoff, minus one per queued pickup, then
        // adjusted for the current task. Example: capacity 8, 5 riders, two dropoffs and one
        // pickup queued, current task PICKING_UP: 8 - 5 + 2 - 1 - 1 = 3. After take(), the rider
        // counts through peds while its state, MOVING_INSIDE_ELEVATOR, adds nothing more.
        int nPeds = elevatorCapacity - peds.size()
            + taskQueue.stream().mapToInt(task -> task.getState() == com.miremex.libraries.pedestrian.a.a_2.IN_QUEUE_FOR_DROPOFF ? 1 : -1).sum();
        if (currentTask != null) {
            switch (currentTask.getState()) {
            case IN_QUEUE_FOR_PICKUP:
            case PICKING_UP:
                --nPeds;
                break;
            case IN_QUEUE_FOR_DROPOFF:
            case DROPPING_OFF:
                ++nPeds;
                break;
            default:
                break;
            }
        }
       return nPeds;
    }

    private double cellY(Agent agent)
    {
        PedRecord pr = pedRecords.get(agent);
        // 0 for a pedestrian without a record, like cellX.
        return (pr == null) ? 0 : pr.cell.getY();
    }

    /*
     * Checks whether the door point is too close to an obstacle,
     * except the obstacles of this elevator
     */
    private boolean isDoorBlocked(Point dp, Level level)
    {
        Point dpGlobal = ElevatorCabFrame.toSpace(dp, this, level.getOwner());
        // The required clearance is the smaller of PED_WIDTH and a quarter of the cab depth, both
        // in the level's pixels. Example: a depth of 2 m gives min(0.8 m, 0.5 m) = 0.5 m, so an
        // obstacle within 0.5 m of the door point blocks that door.
        final double minDepth = Math.min(level.getOwner().getScale().toPixels(PED_WIDTH, METER), level.getOwner().getScale().toPixels(markup.getDepth(METER), METER) / 4.0);
        for (Iterator<?> obstaclesIterator = get_PedSettings().getNeighborConstraints_xjal(level, dpGlobal, PED_WIDTH, METER); obstaclesIterator.hasNext();) {
            Constraint obstacles = (Constraint) obstaclesIterator.next();

            // Only Obstacle objects count, and those whose markup is this elevator's markup are
            // skipped, so the elevator's own walls never block its doors.
            if (obstacles.getUserObjects().stream().filter(obj -> obj instanceof Obstacle).map(obj -> (Obstacle)obj).filter(obstacle -> obstacle.getMarkup() != markup).anyMatch(obstacle -> distanceToObstacle(obstacle, dpGlobal) < minDepth)) {
                return true;
            }
        }
        return false;
    }

    private double distanceToObstacle(Obstacle obstacle, Point p)
    {
        // Each obstacle is measured as the single segment from (x1, y1) to (x2, y2).
        return getDistanceFromPointToSegment(obstacle.getX1(), obstacle.getY1(), obstacle.getX2(), obstacle.getY2(), p.x, p.y);
    }

    private void checkFloorScales()
    {
        // Compares the pixels per meter of every other space owning an accessible level with those
        // of the markup's space. Example: 10 against 10.2 differs by 2 percent and warns; 10.05
        // differs by 0.5 percent and passes.
        double elevatorMarkupScale = markup.getLevel().getOwner().getScale().pixelsPerUnit(METER);
        boolean hasInconsistentFloorScale = Arrays.stream(accessibleLevels).distinct().map(level -> level.getOwner()).distinct().filter(agent -> agent != markup.getLevel().getOwner()).mapToDouble(agent -> agent.getScale().pixelsPerUnit(METER)).filter(floorScale -> (Math.abs(floorScale - elevatorMarkupScale) / elevatorMarkupScale) > SCALE_TOLERANCE).count() > 0;
        if (hasInconsistentFloorScale) {
            markup.getSpace().warning(Messages.ElevatorMessage.AGENTS_THAT_ARE_SPECIFIED_AS_FLOORS_FOR_THE_ELEVATOR_HAVE_DIFFERENT_SCALE_THAT_MAY_CAUSE_ERRORS_CONSIDER_USING_THE_SAME_SCALE.getMessage(), markup.getName());
        }
    }

    @MireMexInternalAPI
    public boolean updateCoordinates(Agent agent, boolean isMoveable)
    {
        // Riders at rest follow the cab's height, and true is returned. The pedestrian of
        // currentTask is left to its move block, and non-riders return false.
        if (peds.contains(agent) && (currentTask == null || currentTask.a_3 != agent)) {
            agent.setXYZ(agent.getX(), agent.getY(), getZ());
            return true;
        }
        return false;
    }

    private void moveAgentsToLevel(Level floor)
    {
        // Keeps x and y and moves each rider to the given level at the cab's current height.
        for (Agent agent : peds) {
            Point xyz = agent.getXYZ();
            agent.setLevel(floor);
            agent.setXYZ(xyz.x, xyz.y, getZ());
        }
    }

    private void depart()
    {
        // The trip starts before the departure callback, so the callback sees state MOVING with
        // currentFloor still set to the floor being left.
        startMoving();
        markup.onDeparture(currentFloor.c);
    }

    protected void validate(Elevator elevator)
    {
        Objects.requireNonNull(elevator);
        // A zero time per level is allowed and leads to zero-time trips through fakeMoveTo. Speed
        // must be positive in speed mode, and capacity must be positive for createCells.
        if (elevator.getCapacity() <= 0) elevator.error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("Capacity", 0));
        if (elevator.getMovementMode() == ELEVATOR_MOVEMENT_BY_SPEED && elevator.getSpeed() <= 0) elevator.error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("Speed", 0));
        if (elevator.getMovementMode() == ELEVATOR_MOVEMENT_BY_TIME_PER_LEVEL && elevator.getTimePerLevel() < 0) elevator.error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("Time per level", 0));
        if (elevator.minStayTime() < 0) elevator.error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("Minimum stay time", 0));
    }

    protected void cancelGroup(PedGroup group)
    {
        // Drops the group's reserved places at once.
        spaceReservedForGroups.remove(group);
    }

    public void removedFromGroup(Agent agent, PedGroup group)
    {
        // Applies only to a pedestrian that is not yet registered and whose group holds a
        // reservation: one place fewer is then held. Example: 3 reserved becomes 2; 1 reserved
        // removes the entry.
        if (!pedRecords.containsKey(agent) && spaceReservedForGroups.containsKey(group)) {
            int nPeds = spaceReservedForGroups.get(group) - 1;
            if (nPeds == 0) {
                spaceReservedForGroups.remove(group);
            } else {
                spaceReservedForGroups.put(group, nPeds);
            }
        }
    }

    private void queuePickupTasks(List<com.miremex.libraries.pedestrian.a<T>> tasks)
    {
        // Groups of two or more are queued together: the first member reserves places for the
        // rest. Example with 4 places free and nothing reserved: the first member of a group of 3
        // reserves 2 places and nPeds drops to 1. The next member uses one reserved place. A
        // single pedestrian after them still fits, because 1 - 0 > 0. Tasks that do not fit are
        // not queued.
        int nPeds = freePlaces();
        int spaceReserved = spaceReservedForGroups.values().stream().mapToInt(Integer::intValue).sum();
        for (com.miremex.libraries.pedestrian.a task : tasks) {
            boolean isInCompleteGroup = task.b != null && task.b.size() > 1;
            if (isInCompleteGroup) {
                if (spaceReservedForGroups.containsKey(task.b)) {
                    int nPedsLeft = spaceReservedForGroups.get(task.b) - 1;
                    if (nPedsLeft == 0) {
                        spaceReservedForGroups.remove(task.b);
                    } else {
                        spaceReservedForGroups.put(task.b, nPedsLeft);
                    }
                    queuePickup(task);
                } else if (nPeds - spaceReserved >= task.b.size()) {
                    // Reserve space for the rest of the group
                    spaceReservedForGroups.put(task.b, task.b.size() - 1);
                    nPeds -= task.b.size();
                    queuePickup(task);
                }
            } else if (nPeds - spaceReserved > 0) {
                if (queuePickup(task)) {
                    --nPeds;
                }
            }
        }
    }

    private void updateDirectionFromPosition()
    {
        // A height below currentFloor's b means DOWNWARD, anything else UPWARD.
        direction = (getZ() < currentFloor.b) ? Direction.DOWNWARD : Direction.UPWARD;
    }

    public List<Level> getRoute()
    {
        // Planned stops in order: the stops ahead; then, from the far end back, the pickups going
        // the other way; then the stops behind going the other way, the current floor included;
        // then, from the far end behind, the pickups going the original direction. Empty when
        // failed or without a direction; in manual mode only the target.
        if (isFailed()) return Collections.emptyList();
        List<Level> route = new ArrayList<Level>();
        if (isManualMode()) {
            if (manualTargetFloor != null) {
                route.add(manualTargetFloor.c);
            }
            return route;
        }
        if (direction == Direction.NONE) {
            return Collections.emptyList();
        }
        addRouteLevels(floorsInDirection(direction), direction, route, false);
        ArrayList<ElevatorFloor<T>> reversedAhead = new ArrayList<ElevatorFloor<T>>(floorsInDirection(direction));
        Collections.reverse(reversedAhead);
        addRouteLevels(reversedAhead, direction.opposite(), route, true);
        List<ElevatorFloor<T>> behind = floorsInDirection(direction.opposite());
        behind.add(0, currentFloor);
        addRouteLevels(behind, direction.opposite(), route, false);
        Collections.reverse(behind);
        addRouteLevels(behind, direction, route, true);
        return route;
    }

    private double modelTime()
    {
        return time();
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    @MireMexInternalCodegenAPI
    private void initializeLevel_xjal()
    {
        // The text labels must already exist, so createLevels_xjal runs before doCreate calls
        // this.
        level.addAll(new LevelElement[] { InitializationLabel, variblesLabel, publicApiLabel, parametersLabel, internalLogicLabel, statisticsLabel, controlAPILabel });
    }

    /**
     * Returns levels available for this agent.
     */
    @Override
    public Level[] getLevels()
    {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void createShapes_xjal()
    {
        InitializationLabel = new ShapeText(SHAPE_DRAW_2D, false, -260, 40, 0, 0, ColorConstants.gray, "Initialization", _InitializationLabel_Font, ALIGNMENT_LEFT);
        variblesLabel = new ShapeText(SHAPE_DRAW_2D, false, -430, 40, 0, 0, ColorConstants.gray, "Variables", _variblesLabel_Font, ALIGNMENT_LEFT);
        publicApiLabel = new ShapeText(SHAPE_DRAW_2D, false, -580, 40, 0, 0, ColorConstants.gray, "Public API", _publicApiLabel_Font, ALIGNMENT_LEFT);
        parametersLabel = new ShapeText(SHAPE_DRAW_2D, false, -720, 40, 0, 0, ColorConstants.gray, "Parameters", _parametersLabel_Font, ALIGNMENT_LEFT);
        internalLogicLabel = new ShapeText(SHAPE_DRAW_2D, false, -910, 40, 0, 0, ColorConstants.gray, "Internal logic", _internalLogicLabel_Font, ALIGNMENT_LEFT);
        statisticsLabel = new ShapeText(SHAPE_DRAW_2D, false, -1100, 40, 0, 0, ColorConstants.gray, "Statistics", _statisticsLabel_Font, ALIGNMENT_LEFT);
        controlAPILabel = new ShapeText(SHAPE_DRAW_2D, false, -1350, 40, 0, 0, ColorConstants.gray, "Control API", _controlAPILabel_Font, ALIGNMENT_LEFT);
    }

    @MireMexInternalCodegenAPI
    private void initializeShapes_xjal()
    {
    }

    @MireMexInternalCodegenAPI
    private void finishCreate_xjal()
    {
    }

    private void createLevels_xjal()
    {
        // A single level holds this agent's shapes; the labels are created right after it.
        level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
        levels = new Level[] { level };
        createShapes_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape()
    {
        return presentation;
    }

    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape()
    {
        return icon;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onArrival()
    {
        // Called when moveToInTime completes. The cab has reached nextFloor(), which becomes
        // currentFloor before the arrival is handled.
        super.onArrival();

        currentFloor = nextFloor();
        onFloorReached();
    }

    public ElevatorController_xjal(Engine engine, Agent owner, AgentList<? extends ElevatorController_xjal> population)
    {
        super(engine, owner, (AgentList) population);

        // Embedded blocks are created here already, so the fields are set before doCreate
        // configures them.
        instantiateEmbeddedObjects_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        assignPedSettings_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal()
    {
        super.instantiateBaseStructure_xjal();

        instantiateEmbeddedObjects_xjal();
    }

    @MireMexInternalCodegenAPI
    private void instantiateEmbeddedObjects_xjal()
    {
        enter = instantiate_enter_xjal();
        wait = instantiate_wait_xjal();
        exit = instantiate_exit_xjal();
        moveToDoor1 = instantiate_moveToDoor1_xjal();
        moveToDoor = instantiate_moveToDoor_xjal();
        hasFreeWay = instantiate_hasFreeWay_xjal();
        moveToAisle = instantiate_moveToAisle_xjal();
        moveToPosition = instantiate_moveToPosition_xjal();
        hasFreeWay1 = instantiate_hasFreeWay1_xjal();
        moveToAisle1 = instantiate_moveToAisle1_xjal();
        waitForRestrictedArea = instantiate_waitForRestrictedArea_xjal();
        delayForOnEnterCallback = instantiate_delayForOnEnterCallback_xjal();
        createLevels_xjal();
        // pedSettings comes from the owner, so it is refreshed here and again on every change of
        // owner.
        assignPedSettings_xjal();
    }

    @MireMexInternalCodegenAPI
    private void assignPedSettings_xjal() {
        pedSettings = get_PedSettings();
    }

    public ElevatorController_xjal()
    {
    }

    public ElevatorController_xjal(Elevator<T> markup)
    {
        // For creating the controller from code with a given markup, which build() reads later.
        markParametersAreSet();
        this.markup = markup;
    }

    @MireMexInternalCodegenAPI
    private void setupCollectionVariables_xjal()
    {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate()
    {
        super.doCreate();
        setupCollectionVariables_xjal();

        // Plain state starts as IDLE, with direction NONE and automatic mode.
        initPlainVariables_xjal();

        Map<?, ?> usdCollections = (Map<?, ?>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

        initializeShapes_xjal();

        initializeLevel_xjal();

        level.initialize();

        presentation = new ShapeTopLevelPresentationGroup(this, true , 0, 0, 0, 0, new Object[] { level });
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        setupCollectionVariables_xjal();

        icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.ElevatorController_xjal.icon", "modelElementDescriptors"), new Object[0]);
        icon.setIconOffsets(0, 0);

        setupSpace(500, 500, 0);
        disableSteps();

        setNetworkUserDefined();
        setLayoutType(LAYOUT_USER_DEFINED);

        // Each block is configured and then created; the ports below are connected only once all
        // blocks exist.
        setupParameters_enter_xjal(enter, null);
        doBeforeCreate_enter_xjal(enter, null);
        enter.createAsEmbedded();
        setupParameters_wait_xjal(wait, null);
        doBeforeCreate_wait_xjal(wait, null);
        wait.createAsEmbedded();
        setupParameters_exit_xjal(exit, null);
        doBeforeCreate_exit_xjal(exit, null);
        exit.createAsEmbedded();
        setupParameters_moveToDoor1_xjal(moveToDoor1, null);
        doBeforeCreate_moveToDoor1_xjal(moveToDoor1, null);
        moveToDoor1.createAsEmbedded();
        setupParameters_moveToDoor_xjal(moveToDoor, null);
        doBeforeCreate_moveToDoor_xjal(moveToDoor, null);
        moveToDoor.createAsEmbedded();
        setupParameters_hasFreeWay_xjal(hasFreeWay, null);
        doBeforeCreate_hasFreeWay_xjal(hasFreeWay, null);
        hasFreeWay.createAsEmbedded();
        setupParameters_moveToAisle_xjal(moveToAisle, null);
        doBeforeCreate_moveToAisle_xjal(moveToAisle, null);
        moveToAisle.createAsEmbedded();
        setupParameters_moveToPosition_xjal(moveToPosition, null);
        doBeforeCreate_moveToPosition_xjal(moveToPosition, null);
        moveToPosition.createAsEmbedded();
        setupParameters_hasFreeWay1_xjal(hasFreeWay1, null);
        doBeforeCreate_hasFreeWay1_xjal(hasFreeWay1, null);
        hasFreeWay1.createAsEmbedded();
        setupParameters_moveToAisle1_xjal(moveToAisle1, null);
        doBeforeCreate_moveToAisle1_xjal(moveToAisle1, null);
        moveToAisle1.createAsEmbedded();
        setupParameters_waitForRestrictedArea_xjal(waitForRestrictedArea, null);
        doBeforeCreate_waitForRestrictedArea_xjal(waitForRestrictedArea, null);
        waitForRestrictedArea.createAsEmbedded();
        setupParameters_delayForOnEnterCallback_xjal(delayForOnEnterCallback, null);
        doBeforeCreate_delayForOnEnterCallback_xjal(delayForOnEnterCallback, null);
        delayForOnEnterCallback.createAsEmbedded();
        // Exit path: wait, hasFreeWay1, moveToDoor1 directly or through moveToAisle1,
        // waitForRestrictedArea, exit. Entry path: enter, delayForOnEnterCallback, moveToDoor,
        // hasFreeWay, moveToPosition directly or through moveToAisle, wait.
        hasFreeWay1.in.connect(wait.out);
        hasFreeWay.in.connect(moveToDoor.out);
        moveToAisle.in.connect(hasFreeWay.outF);
        wait.in.connect((Port) moveToPosition.out);
        moveToPosition.in.connect(hasFreeWay.outT);
        moveToAisle.out.connect(moveToPosition.in);
        moveToDoor1.in.connect(hasFreeWay1.outT);
        moveToAisle1.in.connect(hasFreeWay1.outF);
        moveToAisle1.out.connect(moveToDoor1.in);
        exit.in.connect(waitForRestrictedArea.out);
        waitForRestrictedArea.in.connect((Port) moveToDoor1.out);
        moveToDoor.in.connect(delayForOnEnterCallback.out);
        delayForOnEnterCallback.in.connect((Port) enter.out);
        setupInitialConditions_xjal(ElevatorController_xjal.class);
        finishCreate_xjal();
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Defaults for the spatial extension: a speed of 1 meter per second and no automatic
        // horizontal rotation, each applied only under the conditions checked here.
        if (ext instanceof ExtAgentWithSpatialMetrics && ((Object)ext) instanceof ExtWithSpaceType && !(((Object)tryExt(ExtAgentWithSpatialMetrics.class)) instanceof ExtWithSpaceType)) { ((ExtAgentWithSpatialMetrics)ext).setSpeed(1.0, MPS); }
        if (ext instanceof ExtAgentWithSpatialMetrics && (tryExt(ExtAgentWithSpatialMetrics.class) == null)) { ((ExtAgentWithSpatialMetrics)ext).setAutomaticHorizontalRotation(false); }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart()
    {
        super.doStart();
        // The timers and embedded blocks start together with this agent.
        minStayTimeEvent.start();
        fakeMoveTo.start();

        enter.startAsEmbedded();
        wait.startAsEmbedded();
        exit.startAsEmbedded();
        moveToDoor1.startAsEmbedded();
        moveToDoor.startAsEmbedded();
        hasFreeWay.startAsEmbedded();
        moveToAisle.startAsEmbedded();
        moveToPosition.startAsEmbedded();
        hasFreeWay1.startAsEmbedded();
        moveToAisle1.startAsEmbedded();
        waitForRestrictedArea.startAsEmbedded();
        delayForOnEnterCallback.startAsEmbedded();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal()
    {
        initPlainVariables_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables_xjal()
    {
        // Automatic mode, idle and without direction at start; the statistics begin at time 0.
        direction = Direction.NONE;
        elevatorState = ElevatorState.IDLE;
        nTransported = 0;
        enterStateTime = 0;
        resetStatsTime = 0;
        manual = false;
        keepManualMode = true;
    }

    public PedSettings get_PedSettings() {
        Agent popOwner__ = getOwner();
        // Returns null when the owner is not a PedSettings, which leaves pedSettings unset.
        if(popOwner__ instanceof PedSettings) {
            return (PedSettings)popOwner__;
        } else {
            return null;
        }
    }

    @Override
    public List<Object> getEmbeddedObjects()
    {
        // Extends the parent's list, or creates a new one when the parent returns null.
        List<Object> res = super.getEmbeddedObjects();
        if (res == null) {
            res = new LinkedList<>();
        }
        res.add(enter);
        res.add(wait);
        res.add(exit);
        res.add(moveToDoor1);
        res.add(moveToDoor);
        res.add(hasFreeWay);
        res.add(moveToAisle);
        res.add(moveToPosition);
        res.add(hasFreeWay1);
        res.add(moveToAisle1);
        res.add(waitForRestrictedArea);
        res.add(delayForOnEnterCallback);
        return res;
    }

    @Override
    public AgentList<? extends ElevatorController_xjal> getPopulation()
    {
        return (AgentList<? extends ElevatorController_xjal>) super.getPopulation();
    }

    @Override
    public List<? extends ElevatorController_xjal> agentsInRange(double distance) {
        return (List<? extends ElevatorController_xjal>) super.agentsInRange(distance);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy()
    {
        // Timers and blocks are destroyed before the parent.
        minStayTimeEvent.onDestroy();
        fakeMoveTo.onDestroy();

        enter.onDestroy();
        wait.onDestroy();
        exit.onDestroy();
        moveToDoor1.onDestroy();
        moveToDoor.onDestroy();
        hasFreeWay.onDestroy();
        moveToAisle.onDestroy();
        moveToPosition.onDestroy();
        hasFreeWay1.onDestroy();
        moveToAisle1.onDestroy();
        waitForRestrictedArea.onDestroy();
        delayForOnEnterCallback.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish()
    {
        super.doFinish();

        // Blocks finish after the parent.
        enter.doFinish();
        wait.doFinish();
        exit.doFinish();
        moveToDoor1.doFinish();
        moveToDoor.doFinish();
        hasFreeWay.doFinish();
        moveToAisle.doFinish();
        moveToPosition.doFinish();
        hasFreeWay1.doFinish();
        moveToAisle1.doFinish();
        waitForRestrictedArea.doFinish();
        delayForOnEnterCallback.doFinish();
    }

    /** Whether a pedestrian may step into the areas at a door; the lower priority is preferred. */
    enum EntryPermission {
        ALLOWED_TO_ENTER(0), NOT_ALLOWED_TO_ENTER(1);

        final int priority;

        EntryPermission(int priority) {
            this.priority = priority;
        }
    }
}
