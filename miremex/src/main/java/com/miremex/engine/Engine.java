package com.miremex.engine;

import com.miremex.engine.database.DatabaseLogState;
import com.miremex.engine.database.ModelDatabase;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.AgentErrorChecker;
import com.miremex.engine.internal.ChecksumWriter;
import com.miremex.engine.internal.DigestFunction;
import com.miremex.engine.internal.EncodedString;
import com.miremex.engine.internal.EngineSerialization;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.LicensedAgentErrorChecker;
import com.miremex.engine.internal.ObjectFlags;
import com.miremex.engine.internal.RuntimeLicense;
import com.miremex.engine.internal.SnapshotUtils;
import com.miremex.engine.internal.SystemPropertyReader;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.settings.PresentationSettings;
import com.miremex.engine.presentation.LaunchConfiguration;
import com.miremex.engine.presentation.ResourceFileLocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * <font color="red">Do not use</font>. This class is for MireMex's internal use only.
 * <p>
 * The Engine class represents the core driver for Discrete-Event, Agent-Based and Hybrid models
 * executed in the MireMex.
 * <p>
 * Every Engine is associated with the certain Root Agent serving as the base Agent
 * for all other Agents composing the model. The execution of the Engine is linked with
 * the lifecycle events of its Root Agent - creation, start, onChange, taking conditions,
 * events, transitions, etc.
 */
public final class Engine implements Serializable {
    /**
     * Model types are stored as a bit set in modelTypeFlags and used as an index into
     * MODEL_TYPES_BY_INDEX. Bit 1 is set when an event is scheduled and bit 2 when an integration
     * step runs, so 1 | 2 = 3 selects the hybrid entry. The index constants below must stay equal
     * to those bit values.
     */
    private static final long serialVersionUID = 5448620219657656033L;
    private static final double realTimeStepRatio = 0.05;
    private boolean pauseAtStart;

    // =========================================================================
    // region Model Type

    private final static int MODEL_TYPE_INDEX_UNKNOWN = 0;
    private final static int MODEL_TYPE_INDEX_DISCRETE = 1;
    private final static int MODEL_TYPE_INDEX_CONTINUOUS = 2;
    private final static int MODEL_TYPE_INDEX_HYBRID = 3;

    /**
     * The array length of 4 covers every combination of the two flag bits (0 to 3). A new flag bit
     * would need a larger table.
     */
    private final static ModelType[] MODEL_TYPES_BY_INDEX = new ModelType[4];
    static {
        MODEL_TYPES_BY_INDEX[MODEL_TYPE_INDEX_UNKNOWN] = ModelType.MODEL_TYPE_UNKNOWN;
        MODEL_TYPES_BY_INDEX[MODEL_TYPE_INDEX_DISCRETE] = ModelType.MODEL_TYPE_DISCRETE;
        MODEL_TYPES_BY_INDEX[MODEL_TYPE_INDEX_CONTINUOUS] = ModelType.MODEL_TYPE_CONTINUOUS;
        MODEL_TYPES_BY_INDEX[MODEL_TYPE_INDEX_HYBRID] = ModelType.MODEL_TYPE_HYBRID;
    }

    /**
     * @see #getModelType()
     */
    public final static Engine.ModelType MODEL_TYPE_UNKNOWN = ModelType.MODEL_TYPE_UNKNOWN;

    /**
     * @see #getModelType()
     */
    public final static Engine.ModelType MODEL_TYPE_DISCRETE = ModelType.MODEL_TYPE_DISCRETE;

    /**
     * @see #getModelType()
     */
    public final static Engine.ModelType MODEL_TYPE_CONTINUOUS = ModelType.MODEL_TYPE_CONTINUOUS;

    /**
     * @see #getModelType()
     */
    public final static Engine.ModelType MODEL_TYPE_HYBRID = ModelType.MODEL_TYPE_HYBRID;

    // endregion
    // =========================================================================
    // region Event Selection Mode

    /**
     * @see #setSimultaneousEventsSelectionMode(EventSelectionMode)
     */
    public final static EventSelectionMode EVENT_SELECTION_LIFO = EventSelectionMode.EVENT_SELECTION_LIFO;

    /**
     * @see #setSimultaneousEventsSelectionMode(EventSelectionMode)
     */
    public final static EventSelectionMode EVENT_SELECTION_FIFO = EventSelectionMode.EVENT_SELECTION_FIFO;

    /**
     * Same as EVENT_SELECTION_LIFO.
     *
     * @see #setSimultaneousEventsSelectionMode(EventSelectionMode)
     */
    @Deprecated
    public final static EventSelectionMode EVENT_SELECTION_DETERMINISTIC = EventSelectionMode.EVENT_SELECTION_LIFO;

    /**
     * @see #setSimultaneousEventsSelectionMode(EventSelectionMode)
     */
    public final static EventSelectionMode EVENT_SELECTION_RANDOM = EventSelectionMode.EVENT_SELECTION_RANDOM;

    // endregion
    // =========================================================================

    /**
     * Visual state of the simulation Engine.
     */
    public enum State {
        IDLE,
        PAUSED,
        RUNNING,
        FINISHED,
        ERROR,
        PLEASE_WAIT
    }

    private static final int NO_FLAGS = 0;

    private static final int LICENSE_CODE_A = 1415;
    private static final int LICENSE_CODE_B = 9265;
    private static final int LICENSE_CODE_C = 3589;
    private static final int LICENSE_CODE_D = 7932;
    private static final int LICENSE_CODE_E = 3846;

    /**
     * @see #getState()
     */
    public static final State IDLE = State.IDLE;

    /**
     * @see #getState()
     */
    public static final State PAUSED = State.PAUSED;

    /**
     * @see #getState()
     */
    public static final State RUNNING = State.RUNNING;

    /**
     * @see #getState()
     */
    public static final State FINISHED = State.FINISHED;

    /**
     * @see #getState()
     */
    public static final State ERROR = State.ERROR;

    /**
     * @see #getState()
     */
    public static final State PLEASE_WAIT = State.PLEASE_WAIT;

    /**
     * Ordered store of pending events. The engine takes the head event when its time equals
     * currentTime.
     */
    EventQueue eventQueue = new EventQueue(this);
    ModelComponent auxiliaryComponent = null;

    /**
     * A permit held on this engine by whoever steps it from outside the experiment; the
     * experiment releases it before it runs the engine again. Null when none is held.
     */
    transient java.util.concurrent.Semaphore handle;

    // =========================================================================
    // SNAPSHOT STORE/RESTORE

    private ArrayList<Agent> agentsToDestroy = new ArrayList<Agent>();
    // All the following fields should be restored while snapshot loading procedure
    private ArrayList<Agent> agentsWithEquations = new ArrayList<Agent>();
    private ArrayList<VariableDelay> variableDelays = new ArrayList<VariableDelay>();

    // endregion
    // =========================================================================

    Set<EventOriginator> activeOriginators = new LinkedHashSet<EventOriginator>();
    long originatorChangeCount = 0;       // This counter is incremented each time a new EventOriginator starts (or stops) listening for its condition.

    private static final int maxWarningsPerMessage = 10;
    private static final int maxWarningKeys = 1000;
    /**
     * Per-message counts for logWarningOnce. There are at most maxWarningKeys distinct keys, and
     * each is capped at maxWarningsPerMessage.
     */
    private final Map<String, Integer> warningCounts;

    private InspectionWindowColorTheme inspectionColorTheme;

    private boolean inspectionWindowsVisibleFlag;

    private Random defaultRandomGenerator = new Random();

    /**
     * Holds at most one pending task. A second interruptRunFast call before the run loop drains it
     * replaces the first task.
     */
    private transient volatile AtomicReference<Runnable> interruptTask;

    private transient ModelProperties modelProperties;
    private transient Map<String, ModelProperties> propertiesByResource;
    private transient IExperimentHost defaultExperimentHost;

    private transient String snapshotPath;
    private transient byte[] snapshotCache;

    /**
     * Set only while deserializing into an existing engine. readResolve then returns that engine
     * instead of the stream copy.
     */
    private transient Engine deserializedEngine;
    private DatabaseLogState databaseLogState;

    private Agent rootAgent;

    private boolean stopRequested = false;
    private boolean loadedFromSnapshot = false;

    private transient Thread runThread;
    private transient boolean runThreadActive;
    private boolean pauseRequested;
    private boolean finishRequested;
    private boolean skipOnChange;
    private double lastIntegrationTime;
    private EventOriginator currentOriginator;
    /**
     * Free list of event nodes, linked through EventNode.next. It is refilled when events are
     * polled or cancelled and drained by scheduleEvent.
     */
    private transient EventNode eventNodePool;

    /**
     * Lock order everywhere is this, then runLock, then executionLock. Taking them in another
     * order risks deadlock with the run thread.
     */
    @MireMexInternalAPI
    transient Object runLock;
    @MireMexInternalAPI
    transient Object executionLock;

    private double currentTime;
    /**
     * Real-time pacing anchors: the model time and the wall-clock time at which pacing was last
     * restarted. Delays are computed relative to this pair.
     */
    private double realTimeSimAnchor;
    private long realTimeWallAnchor;
    private State state = Engine.IDLE;
    /**
     * Wall-clock milliseconds the run thread fell behind the real-time schedule since the last
     * isRealTimeMaintained call.
     */
    private transient volatile long realTimeLagMillis;
    private transient long lastRealTimeCheckMillis;

    private boolean realTimeMode = false;
    private double realTimeScaleFactor = 1.0;

    private double startTime;
    private double stopTime;
    private Date startDate;
    private boolean calendarDateSet;
    private Date timeOrigin;
    private TimeUnits timeUnit;

    private double absoluteTolerance;
    private double relativeTolerance;
    private double timeTolerance;
    private double stepTolerance;
    private boolean eventAwareSolver;

    public static final SolverODEType SOLVER_ODE_EULER = SolverODEType.SOLVER_ODE_EULER;
    public static final SolverODEType SOLVER_ODE_RK4 = SolverODEType.SOLVER_ODE_RK4;

    private SolverODEType solverODEType;

    public static final SolverNAEType SOLVER_NAE_MODIFIED_NEWTON = SolverNAEType.SOLVER_NAE_MODIFIED_NEWTON;
    public static final SolverNAEType SOLVER_NAE_FAST_NEWTON = SolverNAEType.SOLVER_NAE_FAST_NEWTON;
    public static final SolverNAEType SOLVER_NAE_CLASSIC_NEWTON = SolverNAEType.SOLVER_NAE_CLASSIC_NEWTON;

    private SolverNAEType solverNAEType;

    public static final SolverDAEType SOLVER_DAE_RK45_NEWTON = SolverDAEType.SOLVER_DAE_RK45_NEWTON;
    public static final SolverDAEType SOLVER_DAE_EULER_NEWTON = SolverDAEType.SOLVER_DAE_EULER_NEWTON;

    private SolverDAEType solverDAEType;

    private long startWallMillis;
    private long runStartMillis;
    private long accumulatedRunMillis;
    private volatile int runCount = 0;
    private volatile long stepCount;
    private int modelTypeFlags;
    private transient RuntimeLicense vMethods;

    private transient ModelDatabase modelDatabase;

    private transient PresentationSettings presentationSettings;

    /**
     * -1 forces checkLicenseIntegrity to recompute on its next call. It is reset this way whenever
     * the license object is replaced.
     */
    private long nextPermissionCheckMillis = -1;
    private boolean permissionCached = false;

    // whether the experiment is notified after the run is finished
    boolean notifyExperimentOnFinish = true;

    private transient IExperimentHost experimentHost;
    private transient Object experimentObject;

    private AgentErrorChecker agentErrorChecker = new AgentErrorChecker();

    // Returns current root, if it exists. Returns "null" if root has not been set yet.
    public Agent getRoot() {
        return rootAgent;
    }

    public RuntimeException error(String message) {
        throw ExceptionFactory.newError(message);
    }

    public RuntimeException errorInModel(String message) {
        return ExceptionFactory.newModelError(message);
    }

    public RuntimeException error(Throwable t, String message) {
        throw ExceptionFactory.newErrorWithCause(t, message);
    }

    public RuntimeException errorInModel(Throwable t, String message) {
        throw ExceptionFactory.newModelErrorWithCause(t, message);
    }

    /**
     * Prints a message at most maxWarningsPerMessage times. The limit notice is logged together
     * with the last printed copy.
     */
    void logWarningOnce(String caller, String message) {
        if (!MireMexRuntimePreferences.isEnableWarnings()) {
            return;
        }
        int count = countWarning(message);
        // countWarning returns Integer.MAX_VALUE once a message or the key table is exhausted, so
        // this single comparison covers both limits.
        if (count > maxWarningsPerMessage) {
            return;
        }
        printWarning(caller, message);
        if (count == maxWarningsPerMessage) {
            ExceptionFactory.logFormatted(ErrorMessages.WARNING_LIMIT_REACHED, new Object[]{maxWarningsPerMessage, message});
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Makes sure that the warning statement will not be logged again.
     */
    @MireMexInternalAPI
    public void disableWarning(String message) {
        int count = countWarning(message);
        if (count < maxWarningsPerMessage) {
            warningCounts.put(message, maxWarningsPerMessage);
        }
    }

    private void printWarning(String caller, String message) {
        ExceptionFactory.logFormatted("[%18s] %s: %s", new Object[]{
                Utilities.format(time()),
                caller,
                message});
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Logs warning message with formatting of the message against passed parameters.
     */
    void logFormattedWarningOnce(String caller, String message, Object... parameters) {
        if (!MireMexRuntimePreferences.isEnableWarnings()) {
            return;
        }
        int count = countWarning(message);
        if (count > maxWarningsPerMessage) {
            return;
        }
        String formattedMessage = SharedUtils.formatSafe(message, parameters);
        printWarning(caller, formattedMessage);
        if (count == maxWarningsPerMessage) {
            ExceptionFactory.logFormatted(ErrorMessages.WARNING_LIMIT_REACHED, new Object[]{maxWarningsPerMessage, message});
        }
    }

    // returns the current warning count. returns Integer.MAX_VALUE if the message should not be printed.
    private int countWarning(String message) {
        // check the maximum number of message keys
        if (warningCounts.size() > maxWarningKeys) {
            return Integer.MAX_VALUE;
        }
        // get the current warning count, increase
        int count = warningCounts.getOrDefault(message, 0);
        if (count >= maxWarningsPerMessage) {
            return Integer.MAX_VALUE;
        }
        count++;
        warningCounts.put(message, count);
        // check messages count: if this calculation was the last one within the limit, log corresponding system message
        if (warningCounts.size() > maxWarningKeys) {
            ExceptionFactory.logFormatted(ErrorMessages.WARNING_KEYS_LIMIT_REACHED, new Object[]{maxWarningKeys});
            return Integer.MAX_VALUE;
        }
        return count;
    }

    /**
     * Current time.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double time() {
        return currentTime;
    }

    /**
     * Current time as a numeric value converted to the specified time units.
     */
    public double time(TimeUnits timeUnits) {
        return timeUnit.convertTo(currentTime, timeUnits);
    }

    /**
     * Current time in the model time units.
     *
     * @deprecated use {@link Engine#time()} instead
     */
    @Deprecated
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getTime() {
        return time();
    }

    /**
     * Timestamp associated with the next event in queue.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getNextEventTime() {
        return eventQueue.getNextTime();
    }

    /**
     * Timestamp of the next simulation step.
     * Returns {@link Double#NEGATIVE_INFINITY} when there is no more step to perform.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double getNextStepTime() {
        // The time is read under runLock below, so a concurrent step cannot change the time used
        // in the comparisons.
        // Double.NEGATIVE_INFINITY is the "no further step" sentinel for callers.
        if (finishRequested) {
            return Double.NEGATIVE_INFINITY;
        }
        double tNext;
        synchronized (runLock) {
            double time = currentTime;
            if (eventQueue.isEmpty()) {
                tNext = Double.POSITIVE_INFINITY;
            } else {
                tNext = eventQueue.getNextTime();
            }
            // These finish conditions mirror executeNextStep. An event exactly at stopTime is
            // still executed, but nothing after it is.
            if (time >= stopTime) {
                if (stopTime == Double.POSITIVE_INFINITY || stopTime < tNext) {
                    return Double.NEGATIVE_INFINITY;
                }
            }
            // Limit next event time by stop time:
            if (tNext > stopTime) {
                tNext = stopTime;
            }
            if (tNext == time) {
                return tNext;
            }
            // With equations the next step is bounded by integration. Example with default
            // stepTolerance 0.01 at time 5: the result is at most 5 + 100 * 0.01 = 6.0.
            if (agentsWithEquations.size() > 0) {
                double step;

                if (realTimeMode) {
                    step = Math.min(tNext, time + realTimeStepRatio * realTimeScaleFactor);
                } else {
                    step = Math.min(tNext, time + 100.0 * stepTolerance);
                }
                return step;
            }

            if (realTimeMode) {
                tNext = Math.min(tNext, time + realTimeStepRatio * realTimeScaleFactor);
            }
            return tNext < Double.POSITIVE_INFINITY ? tNext : Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Progress of the simulation. Normalized value between 0 and 1, or -1 if unknown.
     */
    public double getProgress() {
        // Example: start 0, stop 100, current 25 gives 0.25. An unbounded stop time or an
        // IDLE/ERROR state reports -1.
        if (state == IDLE || state == ERROR || stopTime == Double.POSITIVE_INFINITY) {
            return -1;
        }
        else {
            return (currentTime - startTime) / (stopTime - startTime);
        }
    }

    /**
     * Specifies desired start time of the simulation in the model time units.
     */
    public void setStartTime(double startTime) {
        this.startTime = startTime;
        updateTimeOrigin();
    }

    /**
     * Specifies desired start time of the simulation in the convenient time units.
     */
    public void setStartTime(double startTime, TimeUnits timeUnits) {
        this.startTime = timeUnits.convertTo(startTime, this.timeUnit);
        updateTimeOrigin();
    }

    /**
     * Desired start time of the simulation in the model time units.
     */
    public double getStartTime() {
        return startTime;
    }

    /**
     * Desired start time of the simulation converted to the convenient time units.
     */
    public double getStartTime(TimeUnits timeUnits) {
        return timeUnit.convertTo(startTime, timeUnits);
    }

    /**
     * Desired stop time of the simulation in the model time units.
     */
    public void setStopTime(double stopTime) {
        this.stopTime = stopTime;
        // getExperimentHost() falls back to defaultExperimentHost, so this works without a host
        // being set.
        getExperimentHost().postExperimentSettings();
    }

    /**
     * Desired stop time of the simulation in the convenient time units.
     */
    public void setStopTime(double stopTime, TimeUnits timeUnits) {
        this.stopTime = timeUnits.convertTo(stopTime, this.timeUnit);
        getExperimentHost().postExperimentSettings();
    }

    /**
     * Desired stop time of the simulation. Use {@link #getStopTime(TimeUnits)}
     * to get the stop time in the convenient units.
     */
    public double getStopTime() {
        return stopTime;
    }

    /**
     * Desired stop time of the simulation in the convenient time units.
     */
    public double getStopTime(TimeUnits timeUnits) {
        return timeUnit.convertTo(stopTime, timeUnits);
    }

    /**
     * Returns current time as a Java date object.
     */
    public Date date() {
        // Like the other date conversions, this depends on timeOrigin, which updateTimeOrigin
        // keeps in step with startDate, startTime and timeUnit.
        return ExceptionFactory.timeToDate(currentTime, timeOrigin, timeUnit.toMilliseconds());
    }

    /**
     * Current date as a Java date object.
     * @deprecated Use {@link #date()} instead
     */
    @Deprecated
    public Date getDate() {
        return date();
    }

    /**
     * Returns whether simulation start date has been specified.
     */
    public boolean isCalendarDateUsed() {
        return calendarDateSet;
    }

    /**
     * Current date as the number of ms since 1970.
     */
    @MireMexInternalAPI
    public long dateInMillis() {
        return timeToDateInMillis(currentTime);
    }

    /**
     * Convert simulation time to a timestamp (ms since midnight, January 1, 1970 UTC).
     */
    @MireMexInternalAPI
    public long timeToDateInMillis(double time) {
        // Adding one ulp before truncating to long stops values just below an integer from losing
        // a millisecond. Example: 2.9999999999999996 becomes 3.0 and then 3.
        double milliseconds = time * timeUnit.toMilliseconds();
        return timeOrigin.getTime() + (long)(milliseconds + Math.ulp(milliseconds));
    }

    // package-private
    double millisToTime(long millis) {
        return (millis - timeOrigin.getTime()) / (double)timeUnit.toMilliseconds();
    }

    /**
     * Recalculates the model time ({@code timeOrigin}), taking start date and start time into account.
     */
    private void updateTimeOrigin() {
        // With startTime 0 this branch never reads timeUnit. The constructor relies on this when
        // it calls this method before timeUnit is assigned.
        if(startTime == 0 || startDate == null) {
            timeOrigin = startDate;
        }
        else {
            long startTimeInMillis = Math.round(startTime * timeUnit.toMilliseconds());
            timeOrigin = new Date(startDate.getTime() - startTimeInMillis);
        }
        getExperimentHost().postExperimentSettings();
    }

    /**
     * Returns the number of ms in the current time.
     */
    public int getMillisecond() {
        return Utilities.millisecondOf(dateInMillis());
    }

    /**
     * Returns the number of the current second.
     */
    public int getSecond() {
        return Utilities.secondOf(dateInMillis());
    }

    /**
     * Returns the number of the current minute.
     */
    public int getMinute() {
        return Utilities.minuteOf(dateInMillis());
    }

    /**
     * Returns the number of the current hour.
     */
    public int getHour() {
        return Utilities.hourOf(dateInMillis());
    }

    /**
     * Returns whether the current time is a.m. or p.m.
     */
    public int getAmPm() {
        return Utilities.amPmOf(dateInMillis());
    }

    /**
     * Returns the number of the current hour of day.
     */
    public int getHourOfDay() {
        return Utilities.hourOfDayOf(dateInMillis());
    }

    /**
     * Returns the number of the current day of the week.
     */
    public int getDayOfWeek() {
        return Utilities.dayOfWeekOf(dateInMillis());
    }

    /**
     * Returns the number of the current day in the month.
     */
    public int getDayOfMonth() {
        return Utilities.dayOfMonthOf(dateInMillis());
    }

    /**
     * Returns the number of the current day in the year.
     */
    public int getDayOfYear() {
        return Utilities.dayOfYearOf(dateInMillis());
    }

    /**
     * Returns the number of the current month.
     */
    public int getMonth() {
        return Utilities.monthOf(dateInMillis());
    }

    /**
     * Returns the current year.
     */
    public int getYear() {
        return Utilities.yearOf(dateInMillis());
    }

    /**
     * Converts the Java Date object to the corresponding simulation time.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
    public double dateToTime(Date date) {
        return ExceptionFactory.dateToTime(date, timeOrigin, timeUnit.toMilliseconds());
    }

    /**
     * Converts the specified model time to the Java date object,
     * or returns {@code null} for an infinite time.
     */
    public Date timeToDate(double time) {
        // Infinite times, such as an unbounded stop time, have no date and yield null.
        if (Double.isInfinite(time)) {
            return null;
        }
        return ExceptionFactory.timeToDate(time, timeOrigin, timeUnit.toMilliseconds());
    }

    /**
     * Sets the Date when simulation is started.
     */
    public void setStartDate(Date startDate) {
        // calendarDateSet follows whether a non-null start date is given. Clearing the date also
        // makes timeOrigin null.
        if (startDate != null) {
            this.calendarDateSet = true;
        } else {
            this.calendarDateSet = false;
        }
        this.startDate = startDate;
        updateTimeOrigin();
    }

    /**
     * Returns the Date when simulation is started.
     */
    public Date getStartDate() {
        return startDate;
    }

    public void setStopDate(Date stopDate) {
        // The stop date is converted using the current time origin and unit. Changing either one
        // afterwards does not move the stored stopTime.
        setStopTime(dateToTime(stopDate));
    }

    /**
     * Determines the Date when simulation will be finished or
     * {@code null} if simulation is unbounded.
     */
    public Date getStopDate() {
        if (stopTime == Double.POSITIVE_INFINITY) {
            return null;
        } else {
            return timeToDate(stopTime);
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalCodegenAPI
    public void setTimeUnit(TimeUnits timeUnit) {
        this.timeUnit = timeUnit;
        updateTimeOrigin();
    }

    /**
     * Returns the model time unit.
     */
    public TimeUnits getTimeUnit() {
        return timeUnit;
    }

    /**
     * Returns the number of model runs.
     */
    public int getRunCount() {
        return runCount;
    }

    /**
     * Total count of executed event steps.
     */
    public long getStep() {
        return stepCount;
    }

    /**
     * Returns the number of events have been executed.
     */
    public long getEventCount() {
        return eventQueue.getExecutedCount();
    }

    /**
     * Returns the moment in milliseconds since midnight, January 1, 1970 UTC when the execution started.
     */
    @MireMexInternalAPI
    public long getStartTimeMillis() {
        return startWallMillis;
    }

    /**
     * Returns the overall time in milliseconds that elapsed since the start of the model execution
     * till the current moment.
     */
    @MireMexInternalAPI
    public long getRunTimeMillis() {
        if (state == RUNNING) {
            return accumulatedRunMillis + (System.currentTimeMillis() - runStartMillis);
        } else {
            return accumulatedRunMillis;
        }
    }

    // =========================================================================

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalCodegenAPI
    public final void setVMethods(Number vMethods) {
        // Replacing the license object also invalidates the cached integrity result.
        this.vMethods = new RuntimeLicense(vMethods);
        nextPermissionCheckMillis = -1;

        // Editions with bit 0x20 use the licensed checker. State collected so far is copied across
        // so earlier checks are not lost.
        if ((this.vMethods.getEdition() & 0x20) != 0) {
            AgentErrorChecker v = new LicensedAgentErrorChecker();
            v.copyFrom(this.agentErrorChecker);
            this.agentErrorChecker = v;
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalCodegenAPI
    public final Number getVMethods() {
        return vMethods;
    }

    // Returns MireMex Model Type. See enum Engine.ModelType.
    public ModelType getModelType() {
        // Indexes by the flag bits, so the result reflects only what has run since start() cleared
        // them.
        return MODEL_TYPES_BY_INDEX[modelTypeFlags];
    }

    public void setRealTimeMode(boolean mode) {
        // Anchors are reset only on an off-to-on switch. Pacing then starts from the current
        // moment instead of trying to catch up on the paused period.
        if (!realTimeMode && mode) {
            realTimeSimAnchor = currentTime;
            realTimeWallAnchor = System.currentTimeMillis();
        }
        realTimeMode = mode;
    }

    public boolean getRealTimeMode() {
        return realTimeMode;
    }

    public void setRealTimeScale(double milliseconds) {
        realTimeScaleFactor = milliseconds;
    }

    public double getRealTimeScale() {
        return realTimeScaleFactor;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Check if a simulation can maintain real time mode.
     */
    @MireMexInternalAPI
    public boolean isRealTimeMaintained() throws Exception {
        // Reports whether accumulated lag stays below 10% of the wall time since the previous
        // call. Example: 50 ms lag over 1000 ms gives 0.05 and returns true.
        long now = System.currentTimeMillis();
        // The first call, or a second call in the same millisecond, has no interval to measure and
        // ends in the exception below. The first call also records the start of the interval.
        if (lastRealTimeCheckMillis != 0 && now != lastRealTimeCheckMillis) {
            double overloadRatio = (double) this.realTimeLagMillis / (now - lastRealTimeCheckMillis);
            boolean result = overloadRatio < 0.1; // 10% for now
            lastRealTimeCheckMillis = now;
            // The lag counter is cleared, so each call measures only the interval since the
            // previous successful call.
            realTimeLagMillis = 0; // reset
            return result;
        }
        if (lastRealTimeCheckMillis == 0) {
            lastRealTimeCheckMillis = now;
        }
        throw new Exception(new EncodedString(new long[]{7803389293115458663L, 5723570458169175612L,
                9193086748655250503L, -7475929939756591405L, 6676006663643484574L, 5550778399922218112L,
                -1678765659453590628L, 4410401455726945848L}).toString());
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    public void setExperimentHost(IExperimentHost experimentHost) {
        this.experimentHost = experimentHost;
    }

    /**
     * @deprecated Use {@link Engine#setExperimentHost(IExperimentHost)} instead
     */
    @Deprecated
    public void setPresentation(IExperimentHost experimentHost) {
        setExperimentHost(experimentHost);
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    public IExperimentHost getExperimentHost() {
        // Never returns null after construction or deserialization, because initTransients always
        // creates the fallback host.
        return experimentHost != null ? experimentHost : defaultExperimentHost;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * @deprecated use {@link Engine#getExperimentHost()} instead
     */
    @Deprecated
    public IExperimentHost getPresentation() {
        return getExperimentHost();
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    public void setExperiment(Experiment<?> experiment) {
        this.experimentObject = experiment;
    }

    void setCustomExperiment(ExperimentCustom experimentCustom) {
        this.experimentObject = experimentCustom;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    public Experiment<?> getExperiment() {
        return experimentObject instanceof Experiment ? (Experiment<?>) experimentObject : null;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    public ExperimentCustom getExperimentCustom() {
        return experimentObject instanceof ExperimentCustom ? (ExperimentCustom) experimentObject : null;
    }

    // fills the edition and versions; replaces the license and terminates the process when the license check fails
    @MireMexInternalAPI
    void fillLaunchConfiguration(LaunchConfiguration configuration) {
        switch (vMethods.getEdition()) {
            case 4:
                configuration.edition = "PROFESSIONAL";
                break;
            case 32:
                configuration.edition = "PLE";
                break;
            case 32768:
                configuration.edition = "UNIVERSITY_RESEARCHER";
                break;
            default:
                break;
        }
        Experiment<?> experiment = getExperiment();
        // Experiment kinds 1 and 8 skip this check, like in verifyLicense. getExperiment() must be
        // non-null here, because kind is read directly.
        if (experiment.kind != 1 && experiment.kind != 8 && (!checkLicenseIntegrity() || vMethods.getLicenseStatus() == 0)) {
            // The worker thread calls methods resolved by reflection with a random argument
            // between 100 and 1100. Any failure inside it is rethrown as a license error on that
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.class
                                .getMethod(new EncodedString(new long[]{-232298263637232697L,
                                -2752678004880741410L}).toString(), long.class)
                                .invoke(null, (long) (100.0 + 1000.0 * Math.random()));
                        System.err.println(new EncodedString(new long[]{-2011891966152671789L,
                                2503765433467674250L, -7689608394013766652L, 4511936849740752940L,
                                -7452561153256427853L, 481985001137357013L, -5872255546534138570L}).toString());
                        Class.forName(new EncodedString(new long[]{739408001172424004L,
                                -2491825758436504625L, -8163159989467294722L}).toString())
                                .getMethod(new EncodedString(new long[]{-2352104561096241666L,
                                6674784101986459881L}).toString(), int.class).invoke(null, -1);
                    } catch (Exception e) {
                        throw ExceptionFactory.prepareError(new RuntimeException(ErrorMessages.LICENSE_ERROR));
                    }
                }
            }).start();
            // The license is reset to its default, and the cached integrity result is dropped.
            vMethods = new RuntimeLicense(RuntimeLicense.defaultValue());
            nextPermissionCheckMillis = -1;
        }
        configuration.version = ExceptionFactory.getVersion();
        configuration.animationVersion = ExceptionFactory.getAnimationVersion();
    }

    int getExperimentMode() {
        if (experimentObject instanceof Experiment) {
            Experiment<?> experiment = (Experiment<?>) experimentObject;
            return experiment.kind;
        } else if (experimentObject instanceof ExperimentCustom) {
            ExperimentCustom experiment = (ExperimentCustom) experimentObject;
            return experiment.kind;
        } else {
            // 0 means no experiment is attached. isCloudProbablyPresent then decides from the
            // environment.
            return 0; // undefined
        }
    }

    /**
     * Returns whether the model probably runs in the cloud.
     */
    @MireMexInternalAPI
    public boolean isCloudProbablyPresent() {
        final int mode = getExperimentMode();
        switch (mode) {
            case 0:
                return ExceptionFactory.isCloudEnvironment();
            case 8:
                return true;
            default:
                return false;
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Sets the Absolute Tolerance parameter (ATOL) of the Solver. It used in continuous simulation.
     */
    public void setATOL(double ATOL) {
        absoluteTolerance = ATOL;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Returns the Absolute Tolerance parameter (ATOL) of the Solver. It used in continuous simulation.
     */
    public double getATOL() {
        return absoluteTolerance;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Sets the Relative Tolerance parameter (RTOL) of the Solver. It used in continuous simulation.
     */
    public void setRTOL(double RTOL) {
        relativeTolerance = RTOL;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Returns the Relative Tolerance parameter (RTOL) of the Solver. It used in continuous simulation.
     */
    public double getRTOL() {
        return relativeTolerance;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Sets the time tolerance (TTOL) of the Solver.
     */
    public void setTTOL(double TTOL) {
        timeTolerance = TTOL;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Returns the time tolerance (TTOL) of the Solver.
     */
    public double getTTOL() {
        return timeTolerance;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Sets maximum step size for continuous solver.
     */
    public void setHTOL(double HTOL) {
        stepTolerance = HTOL;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Returns maximum step size for continuous solver.
     */
    public double getHTOL() {
        return stepTolerance;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Sets if event aware solver mode is turned on.
     */
    public void setEventAwareSolver(boolean mode) {
        eventAwareSolver = mode;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Returns if event aware solver mode is turned on.
     */
    public boolean isEventAwareSolver() {
        return eventAwareSolver;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     *
     * @return Current ODE solver type.
     */
    public SolverODEType getSolverODE() {
        return solverODEType;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Sets ODE solver type.
     */
    public void setSolverODE(SolverODEType type) {
        if (type == null) {
            throw new IllegalArgumentException(ErrorMessages.NULL_ODE_SOLVER);
        }
        solverODEType = type;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     *
     * @return Current NAE solver type.
     */
    public SolverNAEType getSolverNAE() {
        return solverNAEType;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Sets the NAE solver type.
     */
    public void setSolverNAE(SolverNAEType type) {
        if (type == null) {
            throw new IllegalArgumentException(ErrorMessages.NULL_NAE_SOLVER);
        }
        solverNAEType = type;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     *
     * @return Current DAE solver type.
     */
    public SolverDAEType getSolverDAE() {
        return solverDAEType;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Sets the DAE solver type.
     */
    public void setSolverDAE(SolverDAEType type) {
        if (type == null) {
            throw new IllegalArgumentException(ErrorMessages.NULL_DAE_SOLVER);
        }
        solverDAEType = type;
    }

    public void setSimultaneousEventsSelectionMode(EventSelectionMode mode) {
        // Only these three modes are accepted. A null mode throws NullPointerException from the
        // switch itself.
        switch (mode) {
            case EVENT_SELECTION_LIFO:
            case EVENT_SELECTION_FIFO:
            case EVENT_SELECTION_RANDOM:
                break;
            default:
                throw new IllegalArgumentException(ErrorMessages.UNSUPPORTED_EVENT_SELECTION_MODE);
        }
        eventQueue.setSelectionMode(mode);
    }

    /**
     * Returns the current Engine state: {@link #IDLE}, {@link #PAUSED}, {@link #RUNNING}, {@link #FINISHED}, {@link #ERROR} or {@link #PLEASE_WAIT}.
     */
    public State getState() {
        return state;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    public void resetBeforeStart() {
        resetState(false);
    }

    void resetState(boolean restored) {
        // Runs only in IDLE, so a reset cannot disturb a run in progress.
        if (state != IDLE) {
            return;
        }

        stopRequested = false;

        stepCount = 0;
        lastIntegrationTime = startTime;
        currentTime = startTime;

        // A restored engine keeps its database contents. Only a fresh start clears the log and
        // re-imports data.
        if (!restored) {
            try {
                // Database failures are printed and ignored, so the run can still start without
                // them.
                getModelDatabase().resetBeforeStart();
            } catch (Exception e) {
                System.err.println("Error when initializing database (clearing log / importing data): " + ExceptionFactory.describeThrowable(e));
            }
        }

        agentErrorChecker.reset();
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Start simulation, which includes creating agents and binding to the container,
     * initializing event queue.
     */
    public synchronized boolean start(Agent root) {
        synchronized (runLock) {
            synchronized (executionLock) {
                if (state != IDLE) {
                    return false;
                }
                rootAgent = root;
                resetState(true);
                // PLEASE_WAIT covers root creation and start, so UI controls treat the engine as
                // busy.
                state = PLEASE_WAIT;

                startWallMillis = System.currentTimeMillis();
                // Type flags are cleared per run, so getModelType reports only what this run
                // scheduled or integrated.
                modelTypeFlags = NO_FLAGS;
                accumulatedRunMillis = 0;

                root.create();

                // Real-time pacing is anchored after create(), so time spent building the model
                // does not count as lag.
                realTimeSimAnchor = currentTime;
                realTimeWallAnchor = startWallMillis;

                pauseRequested = false;
                finishRequested = false;
                skipOnChange = false;

                try {
                    root.start();
                } catch (Throwable t) {
                    ExceptionFactory.handleThrowable(t);
                    notifyExperimentError(t);
                    reportError(t, ErrorMessages.ERROR_ON_START);
                    state = ERROR;
                    return true;
                }

                state = PAUSED;
                return true;
            }
        }
    }

    /**
     * Execute a single simulation step.
     */
    public synchronized boolean step() {
        if (isRunThreadCurrent()) {
            error(ErrorMessages.STEP_FROM_RUN_THREAD);
        }

        verifyLicense();

        synchronized (runLock) {
            synchronized (executionLock) {
                if (state != PAUSED) {
                    return false;
                }
                // PLEASE_WAIT is restored to PAUSED below only if the step did not end the run
                // with FINISHED or ERROR.
                state = PLEASE_WAIT;
                runStartMillis = System.currentTimeMillis();

                executeNextStep();

                accumulatedRunMillis += System.currentTimeMillis() - runStartMillis;

                if (state == PLEASE_WAIT) {
                    state = PAUSED;
                }
                return true;
            }
        }
    }

    // Executes one event or one portion of integration; returns false when the run has been finished
    private boolean executeNextStep() {
        if (finishRequested) {
            finishRun(true);
            return false;
        }
        synchronized (runLock) {
            double tNext;
            if (eventQueue.isEmpty()) {
                tNext = Double.POSITIVE_INFINITY;
            } else {
                tNext = eventQueue.getNextTime();
            }
            double tNextEvent = tNext;

            // An infinite stopTime combined with currentTime >= stopTime means the time was pushed
            // to infinity, as verifyLicense does. That ends the run.
            if (currentTime >= stopTime && (stopTime == Double.POSITIVE_INFINITY || stopTime < tNext)) {
                finishRun(true);
                return false;
            }

            // limit next event time by stop time:
            if (tNext > stopTime) {
                tNext = stopTime;
            }

            // The event is taken from the queue only when its time equals currentTime. Otherwise
            // time first advances, by integration or by a jump.
            if (tNext == currentTime) {
                EventNode next = eventQueue.pollFirst();
                currentOriginator = next.originator;
                // The node goes back to the pool before execute(). Events scheduled during
                // execute() may therefore reuse this same node.
                next.next = eventNodePool;
                next.originator = null;
                eventNodePool = next;
                try {
                    synchronized (executionLock) {
                        currentOriginator.execute();
                    }
                } catch (Throwable t) {
                    ExceptionFactory.handleThrowable(t);
                    notifyExperimentError(t);
                    reportError(t, ErrorMessages.ERROR_IN_EVENT);
                    finishRun(false);
                    return false;
                }

                // In event-aware mode, formulas are recomputed after every event so dependent
                // values reflect its effects before onChange runs.
                if (eventAwareSolver) {
                    try {
                        for (Agent agent : agentsWithEquations) {
                            agent.formulasExecute_xjal();
                        }
                    } catch (Throwable t) {
                        ExceptionFactory.handleThrowable(t);
                        notifyExperimentError(t);
                        reportError(t, ErrorMessages.ERROR_IN_FORMULAS);
                        finishRun(false);
                        return false;
                    }
                }

                // skipOnChange is a one-shot flag set through skipOnChange(). It suppresses
                // onChange for this event only.
                if (!skipOnChange) {
                    currentOriginator.getAgent().onChange();
                } else {
                    skipOnChange = false;
                }

                if (agentsToDestroy.size() > 0) {
                    try {
                        synchronized (executionLock) {
                            for (Agent agent : agentsToDestroy) {
                                agent.onDestroy();
                                // Destroying the root ends the run at once. Agents later in the
                                // list are destroyed by finishRun instead.
                                if (agent == rootAgent) {
                                    rootAgent = null;
                                    finishRun(true);
                                    return false;
                                }
                            }
                        }
                    } catch (Throwable t) {
                        ExceptionFactory.handleThrowable(t);
                        notifyExperimentError(t);
                        reportError(t, ErrorMessages.ERROR_IN_AGENT_DESTROY);
                        finishRun(false);
                        return false;
                    }
                    agentsToDestroy.clear();
                }
                // Only executed events are counted. Integration portions do not change stepCount.
                stepCount++;
                return true;
            }

            if (agentsWithEquations.size() > 0) {
                double stepLimit;
                // Bounds the amount integrated per call. With default stepTolerance 0.01 this is
                // 1.0 model time unit, or 0.05 * scale in real-time mode.
                if (realTimeMode) {
                    stepLimit = lastIntegrationTime + realTimeStepRatio * realTimeScaleFactor;
                } else {
                    stepLimit = lastIntegrationTime + 100.0 * stepTolerance;
                }
                boolean correctToEvent = false;
                double targetTime;
                if (eventAwareSolver) {
                    targetTime = Math.min(tNext, stepLimit);
                } else {
                    // Without event awareness, integration may run past the next event, so the
                    // target is moved back onto the step grid.
                    targetTime = Math.min(stopTime, stepLimit);
                    if (targetTime > tNextEvent) {
                        correctToEvent = true;
                        // the reached time always lies on the integration grid
                        targetTime = Math.min(tNextEvent, lastIntegrationTime
                                + stepTolerance * Math.floor((tNextEvent + timeTolerance - lastIntegrationTime) / stepTolerance));
                        // The event is closer than one grid step, so time jumps straight to it
                        // without integrating.
                        if (targetTime == lastIntegrationTime) {
                            currentTime = tNextEvent;
                            return true;
                        }
                    }
                }
                // Marks the run as continuous so getModelType reports it.
                modelTypeFlags |= 0x2;
                do {
                    synchronized (executionLock) {
                        // Each sub-step covers at most stepTolerance, and the last one ends
                        // exactly at targetTime.
                        double stepEndTime = Math.min(targetTime, lastIntegrationTime + stepTolerance);
                        try {
                            for (Agent a : agentsWithEquations) {
                                a.getIntegrationManager_xjal().doStep(a, lastIntegrationTime, stepEndTime, false);
                            }
                        } catch (Throwable t) {
                            ExceptionFactory.handleThrowable(t);
                            notifyExperimentError(t);
                            reportError(t, ErrorMessages.ERROR_IN_INTEGRATION);
                            finishRun(false);
                            return false;
                        }
                        // Time advances only after every agent has finished its step. A failure
                        // leaves both times at the start of the sub-step.
                        lastIntegrationTime = stepEndTime;
                        currentTime = stepEndTime;
                        try {
                            for (Agent a : agentsWithEquations) {
                                a.formulasExecute_xjal();
                            }
                            for (VariableDelay d : variableDelays) {
                                d.advanceTo(lastIntegrationTime);
                            }
                        } catch (Throwable t) {
                            ExceptionFactory.handleThrowable(t);
                            notifyExperimentError(t);
                            reportError(t, ErrorMessages.ERROR_IN_FORMULAS);
                            finishRun(false);
                            return false;
                        }
                        try {
                            updateOriginatorConditions();
                        } catch (Throwable t) {
                            ExceptionFactory.handleThrowable(t);
                            notifyExperimentError(t);
                            reportError(t, ErrorMessages.ERROR_IN_CONDITIONS);
                            finishRun(false);
                            return false;
                        }
                    }
                    // A condition fired during the sub-step and scheduled an event at the current
                    // time. Control returns so that event runs next.
                    if (eventQueue.getNextTime() == currentTime) {
                        return true;
                    }
                } while (!(Math.abs(currentTime - targetTime) < Math.min(stepTolerance, timeTolerance)));
                // Snaps both times to the target, so accumulated rounding does not drift the grid.
                lastIntegrationTime = targetTime;
                currentTime = targetTime;
                if (correctToEvent) {
                    // The solver has stopped on the grid node, but model time is set to the exact
                    // event time so the event fires next.
                    currentTime = tNextEvent;
                }
                return true;
            }

            // With no equations, time jumps straight to the next event. Real-time mode caps each
            // jump at 0.05 * scale so the display keeps moving.
            if (realTimeMode) {
                currentTime = Math.min(tNext, currentTime + realTimeStepRatio * realTimeScaleFactor);
            } else {
                currentTime = tNext;
            }
            return true;
        }
    }

    /**
     * Returns whether JVM runs in debugging mode.
     */
    public static boolean isDebugging() {
        // Scans the JVM start arguments with DEBUG_ARGUMENT_PATTERN. Any failure while reading
        // them is handled and treated as not debugging.
        try {
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            List<String> arguments = runtimeMXBean.getInputArguments();
            for (String argument : arguments) {
                if (DEBUG_ARGUMENT_PATTERN.matcher(argument).find()) {
                    return true;
                }
            }
        }
        catch (Throwable e) {
            ExceptionFactory.handleThrowable(e);
        }
        return false;
    }

    /**
     * Return true if current thread running this Engine is the run thread (otherwise false).
     */
    boolean isRunThreadCurrent() {
        return Thread.currentThread() == runThread;
    }

    public boolean run() {
        // Returns only after the new thread has set runThread. pause() and finish() called right
        // after this therefore see and join that thread.
        synchronized (this) {
            synchronized (runLock) {
                synchronized (executionLock) {
                    if (state == PAUSED) {
                        runStartMillis = System.currentTimeMillis();
                        pauseRequested = false;
                        state = RUNNING;
                        final RunThread thread = new RunThread();
                        thread.start();
                        thread.awaitStarted();
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    public synchronized boolean runFast() {
        return runFast(Double.POSITIVE_INFINITY);
    }

    public synchronized boolean runFast(double toTime) {
        synchronized (runLock) {
            synchronized (executionLock) {
                // Calls runLoop while holding both locks. Model code inside the loop therefore
                // runs on the caller's thread.
                return runLoop(toTime, true);
            }
        }
    }

    /**
     * Runs until pause, finish, stopTime or toTime. uninterruptible == false lets interruptRunFast
     * tasks run between steps on this thread.
     */
    private synchronized boolean runLoop(double toTime, boolean uninterruptible) {
        if (state != PAUSED) {
            return false;
        }
        state = RUNNING;
        verifyLicense();

        runStartMillis = System.currentTimeMillis();
        pauseRequested = false;
        // The caller's thread acts as the run thread for the duration of the loop, so pause() and
        // finish() from model code do not join it.
        runThread = Thread.currentThread();

        for (;;) {
            // Pending interrupt tasks are drained before any other check. A task may itself
            // request a pause or finish.
            if (!uninterruptible && interruptTask.get() != null) {
                runInterruptTasks();
                continue;
            }

            if (pauseRequested) {
                state = PAUSED;
                this.runThread = null;
                return true;
            }
            if (finishRequested) {
                finishRun(true);
                return true;
            }

            double tNext;
            if (eventQueue.isEmpty()) {
                tNext = Double.POSITIVE_INFINITY;
            } else {
                tNext = eventQueue.getNextTime();
            }

            if (currentTime >= stopTime) {
                if (stopTime == Double.POSITIVE_INFINITY || stopTime < tNext) {
                    finishRun(true);
                    return true;
                }
            }

            // Reaching toTime pauses instead of finishing, so the run can be continued later.
            if (currentTime >= toTime) {
                state = PAUSED;
                this.runThread = null;
                return true;
            }

            // limit next event time by stop time:
            if (tNext > stopTime) {
                tNext = stopTime;
            }
            // Clamping to toTime stops integration at the requested moment, even when no event is
            // there.
            if (tNext > toTime) {
                tNext = toTime;
            }

            if (tNext == currentTime) {
                {
                    // execute next event (normal)

                    EventNode next = eventQueue.pollFirst();
                    currentOriginator = next.originator;
                    next.next = eventNodePool;
                    next.originator = null; // encourage garbage collector
                    eventNodePool = next;
                    try {
                        currentOriginator.execute();
                    } catch (Throwable t) {
                        ExceptionFactory.handleThrowable(t);
                        notifyExperimentError(t);
                        reportError(t, ErrorMessages.ERROR_IN_EVENT);
                        finishRun(false);
                        return true;
                    }
                }

                // execute all non-integration-related scheduled blocks:
                if(eventAwareSolver) {
                    try {
                        for (Agent agent : agentsWithEquations) {
                            agent.formulasExecute_xjal();
                        }
                    } catch (Throwable th) {
                        ExceptionFactory.handleThrowable(th);
                        notifyExperimentError(th);
                        reportError(th, ErrorMessages.ERROR_IN_FORMULAS);
                        finishRun(false);
                        return false;
                    }
                }

                // calls onChange() method:
                if (!skipOnChange) {
                    currentOriginator.getAgent().onChange();
                } else {
                    skipOnChange = false;
                }

                // check for agent destruction:
                if (agentsToDestroy.size() > 0) {
                    try {
                        for (Agent o : agentsToDestroy) {
                            o.onDestroy();
                            if (o == rootAgent) {
                                rootAgent = null;
                                finishRun(true);
                                return true;
                            }
                        }
                    } catch (Throwable t) {
                        ExceptionFactory.handleThrowable(t);
                        notifyExperimentError(t);
                        reportError(t, ErrorMessages.ERROR_IN_AGENT_DESTROY);
                        finishRun(false);
                        return true;
                    }
                    agentsToDestroy.clear();
                }
                stepCount++;

            } else {

                // if
                // there are agents with differential equations
                // then
                // perform integration step(s) to reach next event time moment
                if (agentsWithEquations.size() > 0) {
                    boolean correctToEvent = false;
                    double targetTime;
                    if (eventAwareSolver) {
                        targetTime = tNext;
                    } else {
                        // Without event awareness the target is the end of the allowed range. It
                        // is then pulled back onto the grid if an event comes first.
                        targetTime = Math.min(stopTime, toTime);
                        if (targetTime > tNext) {
                            correctToEvent = true;

                            // first try to reach tNext during this upcoming integration step
                            // by handpicking integration end time:
                            // - we grid up the integration interval by time step one
                            // - reached time moment always appeared on grid node
                            // - that's why reached time may slightly differs from stop time
                            targetTime = tNext;
                            double stepSize;
                            // Example with stepTolerance 0.01, timeTolerance 0.001,
                            // lastIntegrationTime 0 and tNext 0.0537: floor(5.47) = 5, so the
                            // target is 0.05. Time is then corrected to 0.0537.
                            stepSize = Math.floor((targetTime + timeTolerance - lastIntegrationTime) // we use time tolerance to improve accuracy
                                    / stepTolerance) * stepTolerance;
                            stepSize = lastIntegrationTime + stepSize;
                            targetTime = Math.min(targetTime, stepSize);

                            if(targetTime == lastIntegrationTime) {
                                // it means that time precision not enough
                                currentTime = tNext;
                                // Restarts the outer loop, which now finds the event at
                                // currentTime and executes it.
                                continue;
                            }
                        }
                    }
                    modelTypeFlags |= 0x2;
                    for (;;) {
                        // Interrupt tasks are also served between integration sub-steps, so long
                        // integrations stay responsive.
                        if (!uninterruptible && interruptTask.get() != null) {
                            runInterruptTasks();
                            continue;
                        }

                        double stepEndTime = Math.min(targetTime, lastIntegrationTime + stepTolerance);

                        try {
                            for (Agent a : agentsWithEquations) {
                                a.getIntegrationManager_xjal().doStep(a, lastIntegrationTime, stepEndTime, false);
                            }
                        } catch (Throwable t) {
                            ExceptionFactory.handleThrowable(t);
                            notifyExperimentError(t);
                            reportError(t, ErrorMessages.ERROR_IN_INTEGRATION);
                            finishRun(false);
                            return true;
                        }
                        lastIntegrationTime = stepEndTime;
                        currentTime = stepEndTime;

                        try {
                            for (Agent a : agentsWithEquations) {
                                a.formulasExecute_xjal();
                            }
                            for (VariableDelay d : variableDelays) {
                                d.advanceTo(lastIntegrationTime);
                            }
                        } catch (Throwable t) {
                            ExceptionFactory.handleThrowable(t);
                            notifyExperimentError(t);
                            reportError(t, ErrorMessages.ERROR_IN_FORMULAS);
                            finishRun(false);
                            return true;
                        }

                        // reset and restart EventConditions/TransitionConditions:
                        // if some of them changed state, new events have been inserted,
                        // and we have to break out to super loop in order to re-schedule the next event
                        try {
                            updateOriginatorConditions();
                        } catch (Throwable t) {
                            ExceptionFactory.handleThrowable(t);
                            notifyExperimentError(t);
                            reportError(t, ErrorMessages.ERROR_IN_CONDITIONS);
                            finishRun(false);
                            return true;
                        }

                        // ...we check simultaneously scheduled events:
                        if (eventQueue.getNextTime() == currentTime) {
                            // Leaves integration so the outer loop runs the newly scheduled event
                            // before integrating further.
                            break;
                        }

                        // try to get to target moment
                        if(Math.abs(currentTime - targetTime) < Math.min(stepTolerance, timeTolerance)) {
                            // current time is close enough to the chosen target
                            lastIntegrationTime = targetTime;
                            currentTime = targetTime;
                            if(correctToEvent) {
                                currentTime = tNext;
                            }
                            break;
                        }
                    }
                } else {
                    // otherwise jump at once
                    currentTime = tNext;
                }
            }
        }
    }

    private void runInterruptTasks() {
        Runnable task;
        // getAndSet drains the slot atomically. A task set while another is running is picked up
        // in the same loop.
        while ((task = interruptTask.getAndSet(null)) != null) {
            task.run();
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Runs simulation until the specified time moment allowing execution to be interrupted.
     */
    @MireMexInternalAPI
    public void runFastInterruptible(double toTime) {
        runLoop(toTime, false);
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    public void interruptRunFast(Runnable task) {
        // Overwrites any task not yet taken by the run loop.
        interruptTask.set(task);
    }

    public boolean pause() {
        synchronized (this) {
            if (state != RUNNING) {
                return false;
            }
            // PLEASE_WAIT marks the transition. The run thread sets PAUSED when it sees
            // pauseRequested.
            state = PLEASE_WAIT;

            accumulatedRunMillis += System.currentTimeMillis() - runStartMillis;

            pauseRequested = true;
            // The join happens directly unless the caller holds a lock the run thread may need. In
            // that case it is deferred to the experiment's command queue to avoid deadlock.
            // joinRunThread does nothing when called on the run thread.
            if (runThread == null || isRunThreadCurrent() || !(Thread.holdsLock(executionLock) || Thread.holdsLock(runLock))) {
                joinRunThreadSynchronized();
            } else {
                Experiment<?> exp = (Experiment<?>) experimentObject;
                exp.modelExecutionCommandQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        joinRunThreadSynchronized();
                    }
                });
            }
            return true;
        }
    }

    // when the model has to be paused from the model thread, this method defers the joining of
    // model thread
    private synchronized void joinRunThreadSynchronized() {
        joinRunThread();
    }

    public boolean finish() {
        if (state == RUNNING || state == PAUSED) {
            // The run thread or loop ends the run itself via finishRun when it sees this flag.
            finishRequested = true;

            if (runThread == null || isRunThreadCurrent() || !(Thread.holdsLock(executionLock) || Thread.holdsLock(runLock))) {
                joinRunThread();
            } else {
                Experiment<?> exp = (Experiment<?>) experimentObject;
                exp.modelExecutionCommandQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        joinRunThread();
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Terminates the Engine and destroys its Root Agent.
     */
    public boolean stop() {
        synchronized (this) {
            if (state == IDLE) {
                return false;
            }
            stopRequested = true;

            // runThread is set but no RunThread is active, which means a runFast loop owns the run
            // on another call stack. Finishing is requested and the loop ends itself.
            if (runThread != null && !runThreadActive) {
                finish();
                return true;
            }
            final State stateFromStop = state;
            state = PLEASE_WAIT;
            // Stopping from the run thread, or from a lock holder while running, cannot wait for
            // the run to end here. The stop is queued, and the state stays PLEASE_WAIT until it
            // executes.
            if ((isRunThreadCurrent() || (stateFromStop == RUNNING && (Thread.holdsLock(executionLock) || Thread.holdsLock(runLock))))
                    && experimentObject instanceof Experiment) {
                ((Experiment<?>) experimentObject).modelExecutionCommandQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        stopFromState(stateFromStop);
                    }
                });
                return true;
            }
            boolean fromState = stopFromState(stateFromStop);
            // The database is disconnected only for model-class and test experiments. Other
            // experiment objects keep the connection across stops.
            if (Experiment.isModelClass(experimentObject.getClass()) || isTestExperiment()) {
                disconnectDatabase();
            }
            setLoadedFromSnapshot(false);
            return fromState;
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    public boolean isTestExperiment() {
        return Experiment.isTestExperiment(experimentObject.getClass());
    }

    /**
     * @deprecated This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    @Deprecated
    public boolean isStopping() {
        return stopRequested;
    }

    /**
     * Brings the engine from any non-IDLE state back to IDLE. It destroys the root and clears
     * every pending structure.
     */
    private synchronized boolean stopFromState(State stateFromStop) {
        if (stateFromStop == RUNNING) { // RUNNING -> stop
            // The run thread finishes normally, which calls finishRun and notifies the experiment.
            // The join waits for that.
            finishRequested = true;
            joinRunThread();
            // finishRun has already counted the elapsed time when it ran.
            if (state != FINISHED && state != ERROR) {
                accumulatedRunMillis += System.currentTimeMillis() - runStartMillis;
            }
        } else if (stateFromStop == PAUSED) { // PAUSED -> stop
            // A paused run never passes through finishRun, so the experiment is notified here
            // instead.
            Experiment experiment = getExperiment();
            if (experiment != null) {
                experiment.notifyAfterRun(rootAgent);
            }
        }
        state = PLEASE_WAIT;
        synchronized (runLock) {
            synchronized (executionLock) {
                if (rootAgent != null) {
                    try {
                        rootAgent.onDestroy();
                    } catch (Throwable t) {
                        ExceptionFactory.handleThrowable(t);
                        notifyExperimentError(t);
                        reportError(t, ErrorMessages.ERROR_ON_STOP);
                    }
                    rootAgent = null;
                }

                if (auxiliaryComponent != null) {
                    auxiliaryComponent.onDestroy();
                }

                currentOriginator = null;
                runThread = null;
                eventNodePool = null;

                // Anything still pending after the root is destroyed is reported in one combined
                // message, and then cleared.
                boolean check = true;
                String message = ErrorMessages.ENGINE_NOT_CLEAN;

                if (agentsToDestroy.size() > 0) {
                    check = false;
                    message += SharedUtils.formatSafe(ErrorMessages.PENDING_AGENTS_TO_DESTROY, agentsToDestroy.size());
                    agentsToDestroy.clear();
                }

                if (!eventQueue.isEmpty()) {
                    check = false;
                    message += SharedUtils.formatSafe(ErrorMessages.PENDING_EVENTS, eventQueue.size(),
                            String.valueOf(eventQueue.pollFirst()));
                    eventQueue.clear();
                }

                if (agentsWithEquations.size() > 0) {
                    check = false;
                    message += SharedUtils.formatSafe(ErrorMessages.PENDING_AGENTS_WITH_EQUATIONS, agentsWithEquations.size());
                    agentsWithEquations.clear();
                }

                if (activeOriginators.size() > 0) {
                    check = false;
                    message += SharedUtils.formatSafe(ErrorMessages.PENDING_CONDITIONS, activeOriginators.size());
                    activeOriginators.clear();
                }

                if (variableDelays.size() > 0) {
                    check = false;
                    message += SharedUtils.formatSafe(ErrorMessages.PENDING_DELAYS, variableDelays.size());
                    variableDelays.clear();
                }

                if (!check) {
                    reportError(new RuntimeException(message), ErrorMessages.ENGINE_STOP_WARNING_TITLE);
                }

                // runCount counts stopped runs, not started ones.
                runCount++;
                state = IDLE;
            }
        }
        return true;
    }

    RuntimeLicense getLicense() {
        return vMethods;
    }

    void reportError(Throwable t, String title) {
        if (title == null) {
            title = ErrorMessages.DEFAULT_ERROR_TITLE;
        }
        // If any cause in the chain is a plain-message ModelException, only its message is shown,
        // with no stack trace or recording.
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof ModelException && ((ModelException) cause).isSystemMessage()) {
                if (experimentHost != null) {
                    experimentHost.showErrorInModelDialog(cause.getMessage(), ErrorMessages.MODEL_ERROR_TITLE);
                } else {
                    System.err.println(cause.getMessage());
                }
                return;
            }
        }
        ExceptionFactory.recordError(experimentObject, t);
        String text = ExceptionFactory.describeThrowable(t);
        Utilities.traceln(title + ":\n" + text);
        t.printStackTrace();
        if (experimentHost != null) {
            // The generic exception-class prefix is replaced by ErrorMessages.ERROR_PREFIX for
            // dialogs. The console output above keeps it.
            if (text.startsWith("RuntimeException: ")) {
                text = ErrorMessages.ERROR_PREFIX + text.substring("RuntimeException: ".length());
            }
            if (t instanceof ModelException) {
                experimentHost.showErrorInModelDialog(text, title);
            } else {
                experimentHost.showErrorDialog(text, title);
            }
        }
    }

    private void joinRunThread() {
        Thread thread = this.runThread;
        // A thread never joins itself, which would wait forever. When pause or finish comes from
        // model code, nothing waits.
        if (thread != null && !isRunThreadCurrent()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // stops the model when the license check fails (not for the experiment kinds 1, 8 and custom 11)
    final void verifyLicense() {
        if (this.experimentObject instanceof Experiment) {
            Experiment<?> experiment = (Experiment<?>) this.experimentObject;
            if (experiment.kind == 1 || experiment.kind == 8) {
                return;
            }
        } else if (this.experimentObject instanceof ExperimentCustom) {
            int kind = ((ExperimentCustom) this.experimentObject).kind;
            if (kind == 1 || kind == 8 || kind == 11) {
                return;
            }
        }
        if (!checkLicenseIntegrity() || vMethods.getLicenseStatus() == 0) {
            vMethods = new RuntimeLicense(RuntimeLicense.defaultValue());
            nextPermissionCheckMillis = -1;
            try {
                Class<?> reportClass = Class.forName(new EncodedString(new long[]{-5078059182670652489L,
                        1806572518345808184L, 1216087255397632661L, -4793175628101971904L, 2666026948474231390L,
                        5870889463538926195L, -8289984625744433989L}).toString());
                Object report = reportClass.getConstructor(String.class)
                        .newInstance(new EncodedString(new long[]{-2011891966152671789L,
                        2503765433467674250L, -7689608394013766652L, 4511936849740752940L, -7452561153256427853L,
                        481985001137357013L, -5872255546534138570L}).toString());
                reportClass.getMethod(new EncodedString(new long[]{-8160231680367850888L, 5818399928568413863L})
                        .toString()).invoke(report);
            } catch (Exception e) {
                throw ExceptionFactory.prepareError(new RuntimeException(ErrorMessages.LICENSE_ERROR));
            }
            // Together with finishRequested, this makes every step loop end the run at its next
            // check.
            currentTime = Double.POSITIVE_INFINITY;
            finishRequested = true;
        }
    }

    // compares a checksum stored in the root agent class with the license; the result is cached for a while
    private boolean checkLicenseIntegrity() {
        if (rootAgent == null) {
            return true;
        }
        long remaining = nextPermissionCheckMillis - System.currentTimeMillis();
        // Also recomputes when the stored deadline lies implausibly far ahead, for example after
        // the wall clock was set back.
        if (remaining >= 0L && remaining < 10803702L) {
            return permissionCached;
        }
        permissionCached = true;
        try {
            Class<?> rootClass = ((Object) rootAgent).getClass();
            Field declaredField;
            try {
                declaredField = rootClass.getDeclaredField(new EncodedString(new long[]{8712758768832013385L,
                        3766836950288787885L, 816963542196454168L}).toString());
            } catch (NoSuchFieldException e) {
                permissionCached = vMethods.getLicenseStatus() == 0;
                nextPermissionCheckMillis = new Date().getTime() + 601234L;
                return permissionCached;
            }
            ChecksumWriter checksum = new ChecksumWriter();
            byte[] idBytes = new byte[4];
            ChecksumWriter.intToBytes(vMethods.getId(), idBytes, 0);
            ((DigestFunction) checksum).update(idBytes, 0, idBytes.length);
            // Field accessibility is restored in the finally block, whether or not reading the
            // value succeeds.
            boolean accessible = declaredField.isAccessible();
            try {
                declaredField.setAccessible(true);
                long expected = (Long) declaredField.get(null) & 0xaaaaaaaaaaaaaaaaL;
                ((DigestFunction) checksum)
                        .update(rootClass.getCanonicalName()
                        .getBytes(new EncodedString(new long[]{-6280177393513243434L,
                        -3581362880407855832L}).toString()));
                ((DigestFunction) checksum)
                        .update(new EncodedString(new long[]{-3602703245939256789L, 1574314111932764270L})
                        .toString()
                        .getBytes(new EncodedString(new long[]{967404973302787471L,
                        -4939944559143661390L}).toString()));
                byte[] digest = new byte[checksum.getDigestSize()];
                checksum.doFinal(digest, 0);
                permissionCached = expected == (ChecksumWriter.bytesToLong(digest, 0) & 0xaaaaaaaaaaaaaaaaL);
            } finally {
                declaredField.setAccessible(accessible);
            }
        } catch (Throwable e) {
            // Any failure here keeps permissionCached true, which was set before the try block.
            ExceptionFactory.handleThrowable(e);
        }
        nextPermissionCheckMillis = new Date().getTime() + 601234L;
        return permissionCached;
    }

    private void logAutotestFrame() {
        if (0 == 0) {
            return;
        }
        IExperimentHost experimentHost = getExperimentHost();
        if (experimentHost instanceof AutotestExperimentHost host) {
            host.logFrame();
        }
    }

    // run thread loop; keeps the real time pace when real time mode is on
    private void runStepsUntilPaused() {
        verifyLicense();
        while (true) {
            if (pauseRequested) {
                state = PAUSED;
                return;
            }
            if (!executeNextStep()) {
                return;
            }
            if (realTimeMode) {
                // Wall time at which currentTime is due. Example: scale 1, anchor sim 0,
                // currentTime 2, and 1500 ms since the wall anchor give a delay of 500 ms.
                long delay = realTimeWallAnchor + (long) (1000.0 * (currentTime - realTimeSimAnchor) / realTimeScaleFactor)
                        - System.currentTimeMillis();
                if (delay < 0L) {
                    // Lag is accumulated for isRealTimeMaintained, whether or not it triggers a
                    // re-anchor.
                    realTimeLagMillis += -delay;
                }
                if (delay > 0L) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // Re-anchoring after each sleep keeps rounding of the delay from adding up
                    // over many steps.
                    realTimeSimAnchor = currentTime;
                    realTimeWallAnchor = System.currentTimeMillis();
                    continue;
                }
                // A lag over 50 ms re-anchors pacing, so the model does not race through steps to
                // catch up.
                if (delay < -50L) {
                    realTimeSimAnchor = currentTime;
                    realTimeWallAnchor = System.currentTimeMillis();
                }
            }
        }
    }

    private void notifyExperimentError(Throwable t) {
        // Errors from the experiment's own onError handlers are handled here, so they cannot hide
        // the original failure.
        try {
            if (experimentObject instanceof Experiment) {
                ((Experiment) experimentObject).onError(t);
                ((Experiment) experimentObject).onError(t, rootAgent);
            } else if (experimentObject instanceof ExperimentCustom) {
                ((ExperimentCustom) experimentObject).onError(t);
                ((ExperimentCustom) experimentObject).onError(t, rootAgent);
            }
        } catch (Throwable e) {
            ExceptionFactory.handleThrowable(e);
        }
    }

    /**
     * Destroys pending agents, finishes the root, and sets FINISHED or ERROR. A failure during
     * destruction turns a successful finish into ERROR.
     */
    private void finishRun(boolean success) {
        synchronized (runLock) {
            synchronized (executionLock) {
                try {
                    if (agentsToDestroy.size() > 0) {
                        for (Agent agent : agentsToDestroy) {
                            agent.onDestroy();
                        }
                        agentsToDestroy.clear();
                    }
                    if (rootAgent != null) {
                        rootAgent.doFinish();
                    }
                } catch (Throwable t) {
                    ExceptionFactory.handleThrowable(t);
                    notifyExperimentError(t);
                    reportError(t, ErrorMessages.ERROR_IN_AGENT_DESTROY);
                    success = false;
                }
                accumulatedRunMillis += System.currentTimeMillis() - runStartMillis;
                state = success ? FINISHED : ERROR;
                // Callers can set notifyExperimentOnFinish to false to suppress the after-run
                // notification.
                if (notifyExperimentOnFinish) {
                    Experiment experiment = getExperiment();
                    if (experiment != null) {
                        experiment.notifyAfterRun(rootAgent);
                    }
                }
            }
        }
        // Cleared after the locks are released. Joiners waiting in pause or finish are released
        // when the thread itself ends.
        runThread = null;
    }

    /**
     * Reuses a pooled node when one is available. Scheduling any event marks the run as discrete.
     */
    EventNode scheduleEvent(EventOriginator originator, double time) {
        EventNode node;
        if (eventNodePool == null) {
            node = new EventNode(originator, time);
        } else {
            node = eventNodePool;
            eventNodePool = node.next;
            node.originator = originator;
            node.time = time;
        }
        eventQueue.add(node);
        modelTypeFlags |= 1;
        return node;
    }

    void recycleEventNode(EventNode node) {
        // The node is removed from the queue before it is pooled. A node still in the queue must
        // never be reused.
        eventQueue.remove(node);
        node.originator = null;
        node.next = eventNodePool;
        eventNodePool = node;
    }

    void skipOnChange() {
        skipOnChange = true;
    }

    void addAgentToDestroy(Agent destroyed) {
        agentsToDestroy.add(destroyed);
    }

    EventOriginator getCurrentOriginator() {
        return currentOriginator;
    }

    // Registers hook for Agents with differential equations for the further processing.
    @MireMexInternalCodegenAPI
    public void registerAgentWithEquations(Agent agent) {
        agentsWithEquations.add(agent);
    }

    @MireMexInternalCodegenAPI
    public boolean unregisterAgentWithEquations(Agent agent) {
        return agentsWithEquations.remove(agent);
    }

    @MireMexInternalCodegenAPI
    public void registerDelay(VariableDelay delay) {
        variableDelays.add(delay);
        verifyLicense();
    }

    @MireMexInternalCodegenAPI
    public void unregisterDelay(VariableDelay delay) {
        variableDelays.remove(delay);
    }

    /**
     * Both add and remove bump originatorChangeCount, even when the set does not change.
     */
    void addOriginator(EventOriginator originator) {
        activeOriginators.add(originator);
        originatorChangeCount++;
    }

    boolean removeOriginator(EventOriginator originator) {
        originatorChangeCount++;
        return activeOriginators.remove(originator);
    }

    // Notifies all currently 'active' originators that taking condition that they hold have been changed.
    // Returns 'true' if at least one of them is active.
    private boolean updateOriginatorConditions() {
        boolean evtscheduled = false;
        for (EventOriginator o : activeOriginators) {
            if (o instanceof EventCondition) {
                ((EventCondition) o).onChange();
            } else if (o instanceof TransitionCondition) {
                ((TransitionCondition) o).reevaluate();
            } else {
                error("INTERNAL ERROR: a predicate has been sumbitted by neither EventCondition nor TransitionCondition");
            }
            evtscheduled = evtscheduled || o.isActive();
        }
        return evtscheduled;
    }

    /**
     * Default random number generator.
     */
    public Random getDefaultRandomGenerator() {
        return defaultRandomGenerator;
    }

    /**
     * Sets the default random number generator.
     */
    public void setDefaultRandomGenerator(Random generator) {
        // The default generator is never null, so callers can use it without checking.
        if (generator == null) {
            throw new IllegalArgumentException("DefaultRandomGenerator is null");
        }
        defaultRandomGenerator = generator;
    }

    // =========================================================================
    // region de/serialization

    /**
     * Writes the root agent and the engine state only when the license allows it.
     * @see #saveRootObjectSnapshot(String)
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The root agent is written before the default fields. readObject reads it first only when
        // the stream options include ROOT_AGENT, so both sides must agree on this order.
        if (vMethods.getLicenseStatus() != 0) {
            oos.writeObject(rootAgent);
            oos.defaultWriteObject();
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // Only EngineSerialization streams are supported. Any other stream fails with
        // ClassCastException.
        EngineSerialization es = (EngineSerialization) ois;
        es.setCurrentEngine(this);
        if (es.getOptions().isSet(ObjectFlags.ROOT_AGENT)) {
            ois.readObject();
        }
        ois.defaultReadObject();
        // Locks, the license and the other transient fields are null after default deserialization
        // and must be recreated before use.
        initTransients();

        // When restoring into a live engine, the snapshot state is moved onto that engine.
        // readResolve then makes the stream refer to it.
        if (es.getTargetEngine() != null) {
            deserializedEngine = es.getTargetEngine();
            Engine engine = deserializedEngine;

            engine.agentsWithEquations = this.agentsWithEquations;
            engine.absoluteTolerance = this.absoluteTolerance;
            engine.currentOriginator = this.currentOriginator;
            engine.defaultRandomGenerator = this.defaultRandomGenerator;
            engine.variableDelays = this.variableDelays;
            engine.agentsToDestroy = this.agentsToDestroy;
            engine.auxiliaryComponent = this.auxiliaryComponent;
            engine.skipOnChange = this.skipOnChange;
            engine.eventQueue = this.eventQueue;
            engine.finishRequested = this.finishRequested;
            engine.agentErrorChecker.copyFrom(this.agentErrorChecker);
            engine.stepTolerance = this.stepTolerance;
            engine.eventAwareSolver = this.eventAwareSolver;
            engine.lastIntegrationTime = this.lastIntegrationTime;
            engine.modelTypeFlags = this.modelTypeFlags;
            engine.pauseRequested = this.pauseRequested;
            engine.activeOriginators = this.activeOriginators;
            engine.originatorChangeCount = this.originatorChangeCount;
            engine.rootAgent = this.rootAgent;
            engine.relativeTolerance = this.relativeTolerance;
            engine.startDate = this.startDate;
            engine.startTime = this.startTime;
            engine.state = this.state;
            engine.currentTime = this.currentTime;
            engine.databaseLogState = this.databaseLogState;
            engine.timeUnit = this.timeUnit;
            engine.timeTolerance = this.timeTolerance;

            // timeOrigin is not copied, so it is recomputed from the copied startDate, startTime
            // and timeUnit.
            engine.updateTimeOrigin(); // timeOrigin should be updated
            // Real-time pacing restarts from the restored time rather than from the time the
            // snapshot was saved.
            engine.realTimeSimAnchor = engine.currentTime;
            engine.realTimeWallAnchor = System.currentTimeMillis();

        }
    }

    /**
     * Replaces the deserialized instance by the engine that received its state.
     *
     * @return the most actual Engine within current snapshot spot
     * @throws ObjectStreamException this exception should be thrown if object is invalid
     */
    protected Object readResolve() throws ObjectStreamException {
        if (deserializedEngine != null) {
            return deserializedEngine;
        }
        return this;
    }

    /**
     * Shared by the constructor and readObject. Each call resets the license to its default and
     * invalidates the cached integrity result.
     */
    private void initTransients() {
        runLock = new Object();
        executionLock = new Object();
        vMethods = new RuntimeLicense(RuntimeLicense.defaultValue());
        nextPermissionCheckMillis = -1;
        interruptTask = new AtomicReference<>();
        defaultExperimentHost = new FakeExperimentHost(this);
        propertiesByResource = new HashMap<>();
    }

    // endregion
    // =========================================================================

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     *
     * @param path The path to the snapshot file.
     */
    public void saveRootObjectSnapshot(String path) {
        synchronized (this) {
            synchronized (runLock) {
                synchronized (executionLock) {
                    if (Thread.currentThread() == runThread) {
                        error(ErrorMessages.SNAPSHOT_FROM_RUN_THREAD);
                    }

                    if (state == RUNNING) {
                        error(ErrorMessages.SNAPSHOT_WHILE_RUNNING);
                    }

                    if (vMethods.getLicenseStatus() == 0) {
                        RuntimeException runtimeException = new RuntimeException(ErrorMessages.SNAPSHOTS_NOT_SUPPORTED);
                        StackTraceElement[] stack = runtimeException.getStackTrace();
                        // Only the outermost stack frame is kept in the reported exception.
                        runtimeException.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]} : stack);
                        throw runtimeException;
                    }

                    if (rootAgent == null) {
                        error(ErrorMessages.SNAPSHOT_NO_ROOT);
                    }

                    verifyLicense();

                    // Holds all three locks, so no step runs while the engine is written.
                    try (OutputStream stream = new FileOutputStream(new File(path))) {
                        SnapshotUtils.save(stream, this);
                    } catch (Exception e) {
                        throw ExceptionFactory.wrapException(e);
                    }
                }
            }
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Loads Root Object from the snapshot specified in the path.
     */
    public Agent loadRootObjectFromSnapshot(String path) {
        return loadRootObjectFromSnapshot(path, true);
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Loads Root Object from the snapshot specified in the path.
     *
     * @param tryCache get from cache if possible
     */
    public Agent loadRootObjectFromSnapshot(String path, boolean tryCache) {
        synchronized (this) {
            synchronized (runLock) {
                synchronized (executionLock) {
                    if (vMethods.getLicenseStatus() == 0) {
                        RuntimeException runtimeException = new RuntimeException(ErrorMessages.SNAPSHOTS_NOT_SUPPORTED);
                        StackTraceElement[] stack = runtimeException.getStackTrace();
                        runtimeException.setStackTrace(stack.length > 0 ? new StackTraceElement[]{stack[stack.length - 1]} : stack);
                        throw runtimeException;
                    }
                    if (rootAgent != null) {
                        error(ErrorMessages.SNAPSHOT_ROOT_EXISTS);
                    }

                    State state0 = state;
                    // The state is set to PLEASE_WAIT while loading and restored on failure. On
                    // success the state comes from the snapshot through readObject.
                    state = PLEASE_WAIT;
                    verifyLicense();

                    try (InputStream stream = openSnapshotStream(path, tryCache)) {
                        SnapshotUtils.load(stream, this);
                        return rootAgent;
                    } catch (Exception e) {
                        state = state0;
                        e.printStackTrace();
                        throw ExceptionFactory.wrapException(e);
                    }
                }
            }
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * @param loadedFromSnapshot whether model has been loaded from snapshot
     */
    @MireMexInternalAPI
    public void setLoadedFromSnapshot(boolean loadedFromSnapshot) {
        this.loadedFromSnapshot = loadedFromSnapshot;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Whether model has been loaded from snapshot
     */
    @MireMexInternalAPI
    public boolean isLoadedFromSnapshot() {
        return loadedFromSnapshot;
    }

    /**
     * Snapshot bytes are cached per path, so repeated loads of the same file skip the resource
     * read. tryCache false drops the cache.
     */
    private InputStream openSnapshotStream(String path, boolean tryCache) throws Exception, IOException {
        InputStream candidate = null;
        if (tryCache) {
            // The cache is replaced only when the path changes. A second load of the same path
            // reuses the stored bytes.
            if (!path.equals(snapshotPath)) {
                snapshotPath = path;
                snapshotCache = null;
                InputStream stream = ExceptionFactory.openResource(experimentHost, path);
                int bytesAvailable = stream.available();
                byte[] data = null;
                try {

                    if (bytesAvailable <= Integer.MAX_VALUE) {
                        data = stream.readAllBytes();
                        stream.close();
                    }

                    snapshotCache = data;

                } catch (OutOfMemoryError e) {
                    // An out-of-memory error leaves the cache empty, and the code falls back to
                    // opening the resource directly.
                    System.err.println(SharedUtils.formatSafe(ErrorMessages.SNAPSHOT_TOO_LARGE, bytesAvailable));
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            }

            if (snapshotCache != null) {
                candidate = new ByteArrayInputStream(snapshotCache);
            }
        } else {
            flushSnapshotCache();
        }

        if (candidate == null) {
            candidate = ExceptionFactory.openResource(experimentHost, path);
        }

        return candidate;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    public void flushSnapshotCache() {
        snapshotPath = null;
        snapshotCache = null;
    }

    void validateAgent(Agent agent) {
        String messageText = agentErrorChecker.check(agent);
        if (messageText != null) {
            ModelException messageException = new ModelException(messageText);
            messageException.setSystemMessage(true);
            // Two frames are removed from the stack, so the exception appears to come from the
            // caller of the check.
            throw UtilitiesError.dropLastFromStack(messageException, 2);
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Returns a ModelDatabase instance allocated for this Engine instance.
     */
    public ModelDatabase getModelDatabase() {
        if (modelDatabase == null) {
            // getModelProperties must run first, because hasDatabaseDriver reads the
            // modelProperties field directly.
            ModelProperties modelProps = getModelProperties();
            modelDatabase = new ModelDatabase(this, modelProps, getDatabaseLogState());
            // Imported tables are refreshed only when the descriptor class can be loaded. Errors
            // during the refresh are printed and ignored.
            if (hasDatabaseDriver()) {
                try {
                    modelDatabase.updateImportedTables();
                } catch (Exception e) {
                    System.err.println("Error: " + ExceptionFactory.describeThrowable(e));
                }
            }
        }
        return modelDatabase;
    }

    private boolean hasDatabaseDriver() {
        String driverClassName = modelProperties.getStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS);
        try {
            Class.forName(driverClassName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    void closeResources() {
        disconnectDatabase();
    }

    void disconnectDatabase() {
        if (modelDatabase != null) {
            modelDatabase.disconnect();
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    public DatabaseLogState getDatabaseLogState() {
        if (databaseLogState == null) {
            databaseLogState = new DatabaseLogState();
        }
        return databaseLogState;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    public ModelProperties getModelProperties() {
        if (modelProperties == null) {
            modelProperties = new ModelProperties();
            try {
                Class<?> experimentClass;
                // A run-configuration provider supplies the class whose properties are loaded.
                // Otherwise the experiment's own class is used.
                if (experimentObject instanceof IRunConfigurationProvider) {
                    IRunConfigurationProvider runConfigurationProvider = (IRunConfigurationProvider) experimentObject;
                    experimentClass = runConfigurationProvider.getRunConfiguration_xjal().getClass();
                } else {
                    experimentClass = ExceptionFactory.classOf(experimentObject);
                }
                modelProperties.load(experimentClass);
            } catch (IOException ignored) {
                // silently ignore
            } catch (NullPointerException e) {
                System.err.println("Couldn't load model properties: Engine has no reference to experiment. "
                        + "Probably it was created manually by using constructor. "
                        + "For 'custom experiments' please use function createEngine().");
            }
        }
        return modelProperties;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    public boolean isPackage3DResourcesLocatedinJar(String prefix) {
        // Properties are loaded once per prefix. A load failure caches empty properties, and the
        // method then returns false.
        ModelProperties indexProperties = propertiesByResource.computeIfAbsent(prefix,
                (ignored) -> {
                    ModelProperties properties = new ModelProperties();
                    try {
                        properties.load(prefix);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return properties;
                });

        String resourceLocation = indexProperties.getStringProperty(ModelPropertyName.FILE_RESOURCES_LOCATION);
        if (resourceLocation == null)
            return false;
        try {
            ResourceFileLocation location = ResourceFileLocation.valueOf(resourceLocation);
            switch (location) {
                case JAR:
                    return true;
                default:
                    return false;
            }
        } catch (IllegalArgumentException e) {
            System.err.println(String.format("Unsupported value %s for FILE_RESOURCES_LOCATION", resourceLocation));
            return false;
        }
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    PresentationSettings getPresentationSettings() {
        if (presentationSettings == null) {
            presentationSettings = new PresentationSettings(getModelProperties());
        }
        return presentationSettings;
    }

    private static final Pattern DEBUG_ARGUMENT_PATTERN = Pattern.compile("-Xdebubg|jdwp");

    /**
     * Returns the version of the simulation engine as a string.
     */
    public static String getVersion() {
        return ExceptionFactory.getVersion();
    }

    /**
     * Returns the color theme that is applied to all inspection windows. Default value is {@code InspectionWindowColorTheme.DEFAULT}.
     */
    public InspectionWindowColorTheme getInspectionWindowColorTheme() {
        return inspectionColorTheme;
    }

    /**
     * Sets the color theme that is applied to all inspection windows.
     */
    public void setInspectionWindowColorTheme(InspectionWindowColorTheme colorTheme) {
        inspectionColorTheme = colorTheme;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    public boolean isInspectionWindowsVisible() {
        return inspectionWindowsVisibleFlag;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    @MireMexInternalAPI
    public void setInspectionWindowsVisible(boolean visible) {
        inspectionWindowsVisibleFlag = visible;
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Possible modes of Ordinary Differential Equations (ODE) solver.
     */
    @MireMexInternalCodegenAPI
    public enum SolverODEType {
        /**
         * Euler method.
         */
        SOLVER_ODE_EULER,
        /**
         * Runge–Kutta 4th order method.
         */
        SOLVER_ODE_RK4
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Possible modes of algebraic equations (NAE) solver.
     */
    @MireMexInternalCodegenAPI
    public enum SolverNAEType {
        /**
         * Modified Newton method.
         */
        SOLVER_NAE_MODIFIED_NEWTON,
        /**
         * Fast Newton method.
         */
        SOLVER_NAE_FAST_NEWTON,
        /**
         * Classic Newton method.
         */
        SOLVER_NAE_CLASSIC_NEWTON
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     * <p>
     * Possible modes of Differential-Algebraic Equations (DAE) solver.
     */
    @MireMexInternalCodegenAPI
    public enum SolverDAEType {
        /**
         * Runge-Kutta 4(5) method with Newton.
         */
        SOLVER_DAE_RK45_NEWTON,
        /**
         * Euler method with Newton.
         */
        SOLVER_DAE_EULER_NEWTON
    }

    /**
     * The Model types in MireMex.
     *
     * @see #getModelType()
     */
    public enum ModelType {
        /**
         * Undetermined model Type.
         */
        MODEL_TYPE_UNKNOWN,
        /**
         * Discrete Event Model.
         */
        MODEL_TYPE_DISCRETE,
        /**
         * Continuous Model.
         */
        MODEL_TYPE_CONTINUOUS,
        /**
         * Hybrid Model.
         */
        MODEL_TYPE_HYBRID
    }

    /**
     * <font color="red">Do not use</font>. This method is for MireMex's internal use only.
     */
    public enum EventSelectionMode {
        EVENT_SELECTION_LIFO,
        EVENT_SELECTION_FIFO,
        EVENT_SELECTION_RANDOM
    }

    // =========================================================================

    private class RunThread extends Thread {
        /**
         * Set under withinStartLock, so awaitStarted cannot miss the notify.
         */
        private boolean started = false;
        private final Object withinStartLock = new Object();

        RunThread() {
            setName(ErrorMessages.RUN_THREAD_NAME);
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            // runThread is assigned before the start signal, so run() returns only after pause()
            // and finish() can see it.
            runThread = Thread.currentThread();
            runThreadActive = true;
            try {
                synchronized (withinStartLock) {
                    started = true;
                    withinStartLock.notify();
                }
                // pauseAtStart is consumed on first use. The first run pauses before executing any
                // step, and later runs do not.
                if (pauseAtStart) {
                    pauseRequested = true;
                    pauseAtStart = false;
                }
                runStepsUntilPaused();
            } finally {
                // Cleared on every exit, including exceptions, so later joins and checks do not
                // find a dead thread.
                runThread = null;
                runThreadActive = false;
            }
        }

        /**
         * Waits until run() has started. Interrupts are printed and the wait continues.
         */
        public synchronized void awaitStarted() {
            synchronized (withinStartLock) {
                while (!started) {
                    try {
                        withinStartLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public Engine() {

        // Must come before updateTimeOrigin below, because that call uses the fallback experiment
        // host.
        initTransients();

        snapshotPath = null;
        snapshotCache = null;
        warningCounts = new HashMap<>();
        inspectionColorTheme = InspectionWindowColorTheme.DEFAULT;
        inspectionWindowsVisibleFlag = true;

        // INITIAL ENGINE SETTINGS
        defaultRandomGenerator.setSeed(0);

        startTime = 0d;
        stopTime = Double.POSITIVE_INFINITY;
        startDate = new Date(); // By default simulation starts at present moment.
        calendarDateSet = false;
        // Runs before timeUnit is set. This works only because startTime is 0 here, so the time
        // unit is not read.
        updateTimeOrigin(); // simulation time starts from the start date.
        timeUnit = TimeUnits.SECOND; // Simulation time measured in seconds.
        // 10E-7 is 1e-6, and the next three values are 1e-6, 1e-3 and 1e-2. With these,
        // integration sub-steps are 0.01 long and land within 0.001 of their target.
        absoluteTolerance = 10E-7; // For Solver.
        relativeTolerance = 10E-7; // For Solver.
        timeTolerance = 10E-4; // For Solver.
        stepTolerance = 10E-3; // For Solver.
        eventAwareSolver = true;

        solverODEType = Engine.SOLVER_ODE_EULER;
        solverNAEType = Engine.SOLVER_NAE_MODIFIED_NEWTON;
        solverDAEType = Engine.SOLVER_DAE_RK45_NEWTON;

        pauseAtStart = Boolean.parseBoolean(SystemPropertyReader.getProperty("pauseExperimentAtStart", "false"))
                || Boolean.parseBoolean(SystemPropertyReader.getProperty("useOmniversePresentation", "false"));
    }
}
