/*
 * Supplies the task, request and motion types that jib and overhead crane controllers exchange,
 * plus a few static helpers. Engine movement modes are mapped to one CraneMode, which MovementTask
 * stores when it is created. Seize and release requests carry an ICraneRequestDoneListener that
 * complete() calls, and the wrapListener helpers resume a MoveByCrane block before passing that
 * call on. CraneMotionSequence plans waypoints, then runs a queue of AbsSynchronousMotion steps
 * one at a time; each step holds ShuttleMove items and reports back through onMotionDone. Agents,
 * controllers and shuttles sit in transient fields marked for the engine's custom serialization.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.JibCrane;
import com.miremex.engine.markup.JibCraneMovementMode;
import com.miremex.engine.markup.OverheadCraneMovementMode;
import com.miremex.engine.routing.RouteData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.DoubleSupplier;

/**
 * Has no instance state; it only groups the nested types, the Priority sentinels and the static
 * helpers below.
 */
class CraneUtils {
    /**
     * Common movement policy, so task and motion code can work with one enum whatever the crane
     * kind.
     */
    enum CraneMode {
        INDEPENDENT_HOIST, 
        CONCURRENT, 
        STEP_BY_STEP;
        
        /**
         * Maps each of the three overhead modes one to one; any other constant reaches the default
         * branch and throws, and a null mode makes the switch throw NullPointerException.
         */
        static CraneMode fromOverheadMode(final OverheadCraneMovementMode mode) {
            switch (mode) {
                case OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP: {
                    return CraneMode.STEP_BY_STEP;
                }
                case OVERHEAD_CRANE_MOVEMENT_CONCURRENT: {
                    return CraneMode.CONCURRENT;
                }
                case OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST: {
                    return CraneMode.INDEPENDENT_HOIST;
                }
                default: {
                    throw new RuntimeException("Internal error: unsupported crane mode");
                }
            }
        }
        
        /**
         * Only step-by-step and concurrent are mapped for jib cranes, so INDEPENDENT_HOIST is
         * never returned here; any other jib mode throws.
         */
        static CraneMode fromJibMode(final JibCraneMovementMode mode) {
            switch (mode) {
                case JIB_CRANE_MOVEMENT_STEP_BY_STEP: {
                    return CraneMode.STEP_BY_STEP;
                }
                case JIB_CRANE_MOVEMENT_CONCURRENT: {
                    return CraneMode.CONCURRENT;
                }
                default: {
                    throw new RuntimeException("Internal error: unsupported crane mode");
                }
            }
        }
    }
    
    interface CraneTask extends ICraneTask, Serializable {
        @Override
        void setDone(final boolean p0);
        
        /**
         * Tasks match when they are the same object, or when runtime class, type, priority, timed
         * flag and parent agree; the parent is compared only when this task's parent is non-null,
         * so a parentless task ignores the other's parent.
         */
        default boolean isSameTask(final CraneTask task) {
            if (this == task) {
                return true;
            }
            if (task == null) {
                return false;
            }
            if (!this.getClass().equals(task.getClass())) {
                return false;
            }
            // Priority and parent are compared with != (by reference), so two Priority objects
            // with equal values still differ; wait tasks always pass because they share
            // MIN_PRIORITY.
            if ((this.getParent() != null && this.getParent() != task.getParent()) || this.getType() != task.getType() || this.getPriority() != task.getPriority() || this.isTimed() != task.isTimed()) {
                return false;
            }
            return true;
        }
        
        /**
         * Both task classes here keep this default; MovementTask reports its timed state through
         * isTimeMode instead.
         */
        default boolean isTimed() {
            return false;
        }
        
        @Override
        TaskType getType();
    }
    
    /**
     * Ordered pair in which counter breaks ties between equal priority values, e.g. (5.0, 3) sorts
     * before (5.0, 7); both fields stay mutable.
     */
    static class Priority implements Serializable {
        /**
         * Sentinels are assigned in the static initializer at the end of this class.
         */
        static Priority MIN_PRIORITY;
        static Priority MAX_PRIORITY;
        double priority;
        long counter;
        
        Priority(final double priority, final long counter) {
            this.priority = priority;
            this.counter = counter;
        }
        
        @Override
        public String toString() {
            // Sentinels are recognised by value through compare, not by identity, so any instance
            // holding (-infinity, Long.MIN_VALUE) also prints as MIN.
            if (compare(this, Priority.MIN_PRIORITY) == 0) {
                return "Priority MIN";
            }
            if (compare(this, Priority.MAX_PRIORITY) == 0) {
                return "Priority MAX";
            }
            return String.format("Priority: [priority = %s; counter = %s]", this.priority, this.counter);
        }
        
        /**
         * Compares priority first, then counter: (2.0, 9) vs (3.0, 1) is negative, (2.0, 9) vs
         * (2.0, 1) is positive. Double.compare ranks NaN above +infinity, so a NaN priority sorts
         * above MAX_PRIORITY, and -0.0 below 0.0.
         */
        static int compare(final Priority p1, final Priority p2) {
            int result = Double.compare(p1.priority, p2.priority);
            if (result == 0) {
                result = Long.compare(p1.counter, p2.counter);
            }
            return result;
        }
        
        static {
            // Infinite values plus extreme counters make MIN compare below, and MAX above, every
            // pair with a finite priority.
            CraneUtils.Priority.MIN_PRIORITY = new Priority(Double.NEGATIVE_INFINITY, Long.MIN_VALUE);
            CraneUtils.Priority.MAX_PRIORITY = new Priority(Double.POSITIVE_INFINITY, Long.MAX_VALUE);
        }
    }
    
    /**
     * Shared base of the simple and ramp parameter sets: whether the motion is relative, and its
     * duration.
     */
    abstract static class MotionParams implements Serializable {
        private static final long serialVersionUID = 1L;
        boolean isRelative;
        double duration;
        @Deprecated
        double legacyDuration;
    }
    
    static class SimpleMotionParams extends MotionParams {
        double maxSpeed;
        double acceleration;
        double jerk;
    }
    
    /**
     * Adds a separate deceleration, a start speed and a start/end time window to the simple speed,
     * acceleration and jerk.
     */
    static class RampMotionParams extends MotionParams {
        double maxSpeed;
        double acceleration;
        double deceleration;
        double jerk;
        double startSpeed;
        double timeLimit;
        double startTime;
        double endTime;
        double maxDuration;
        
        /**
         * timeLimit and maxDuration start at +infinity, so they bound nothing unless set; all
         * other fields start at 0.
         */
        RampMotionParams() {
            this.timeLimit = Double.POSITIVE_INFINITY;
            this.maxDuration = Double.POSITIVE_INFINITY;
        }
    }
    
    /**
     * Every field is final except isRelative, which can be changed after construction.
     */
    static final class MoveParams implements Serializable {
        private static final long serialVersionUID = 1L;
        final double speed;
        final double acceleration;
        final double duration;
        final double distance;
        boolean isRelative;
        
        /**
         * Absolute move: isRelative defaults to false.
         */
        public MoveParams(final Crane crane, final double speed, final double acceleration, final double duration, final double distance) {
            this(crane, speed, acceleration, duration, distance, false);
        }
        
        public MoveParams(final Crane crane, final double speed, final double acceleration, final double duration, final double distance, final boolean isRelative) {
            // Duration is checked with Utilities.isFinite and distance only for NaN, so an
            // infinite distance passes; speed and acceleration are not checked. The crane is only
            // used for the error report.
            if (!Utilities.isFinite(duration) || Double.isNaN(distance)) {
                crane.error("Unsupported value for motion parameters");
            }
            this.speed = speed;
            this.acceleration = acceleration;
            this.duration = duration;
            this.distance = distance;
            this.isRelative = isRelative;
        }
    }
    
    enum TaskType {
        IDLE_WAIT, 
        TO_HOME, 
        TO_DOWNTIME, 
        TO_SEIZE, 
        WITH_AGENT, 
        MANUAL, 
        UNMOVABLE_WAIT;
    }
    
    /**
     * Holds a jib crane where it is until the task is marked done; the listener, if given,
     * receives the completion.
     */
    static class WaitTask implements CraneTask, ICraneWaitTask {
        private JibCrane crane;
        private TaskType type;
        private ICraneRequestDoneListener listener;
        private Object parent;
        private boolean done;
        
        public WaitTask(final JibCrane crane, final Object parent, final TaskType type) {
            this.crane = crane;
            this.parent = parent;
            this.type = type;
        }
        
        public WaitTask(final JibCrane crane, final Object parent, final TaskType type, final double priority, final ICraneRequestDoneListener listener) {
            this(crane, parent, type);
            this.listener = listener;
        }
        
        @Override
        public boolean isDone() {
            return this.done;
        }
        
        @Override
        public Object getParent() {
            return this.parent;
        }
        
        /**
         * Returns the shared MIN sentinel, so a wait task ranks below any task with a finite
         * priority.
         */
        @Override
        public Priority getPriority() {
            return Priority.MIN_PRIORITY;
        }
        
        @Override
        public Crane getCrane() {
            return this.crane;
        }
        
        @Override
        public void setDone(final boolean done) {
            this.done = done;
        }
        
        @Override
        public TaskType getType() {
            return this.type;
        }
        
        @Override
        public ICraneRequestDoneListener getListener() {
            return this.listener;
        }
        
        @Override
        public String toString() {
            return String.format("WAITING TASK (%s), Parent: %s", this.type, this.parent);
        }
    }
    
    /**
     * Moves a jib crane to a target Position at a given priority and safe height, optionally with
     * a fixed move time.
     */
    static class MovementTask implements CraneTask, ICraneMovementTask {
        private JibCrane crane;
        private TaskType type;
        private Position target;
        private ICraneRequestDoneListener listener;
        private Object parent;
        private Priority priority;
        private double safeHeight;
        private CraneMode mode;
        /**
         * With timeMode false, moveTime keeps -1 and is not a real time.
         */
        private boolean timeMode;
        double moveTime;
        private boolean done;
        
        /**
         * The movement mode is read from the crane here and stored, so a later change of the
         * crane's mode does not alter a task already created.
         */
        public MovementTask(final JibCrane crane, final Object parent, final TaskType type, final Priority priority, final Position target, final double safeHeight, final ICraneRequestDoneListener listener) {
            this.timeMode = false;
            this.moveTime = -1.0;
            this.crane = crane;
            this.type = type;
            this.target = target;
            this.listener = listener;
            this.parent = parent;
            this.priority = priority;
            this.safeHeight = safeHeight;
            this.mode = CraneMode.fromJibMode(crane.getMovementMode());
        }
        
        /**
         * Runs the untimed constructor first, which sets timeMode false and moveTime -1, then
         * overwrites both for a timed move.
         */
        public MovementTask(final JibCrane crane, final Object parent, final TaskType type, final Priority priority, final Position target, final double safeHeight, final double moveTime, final ICraneRequestDoneListener listener) {
            this(crane, parent, type, priority, target, safeHeight, listener);
            this.timeMode = true;
            this.moveTime = moveTime;
            this.mode = CraneMode.fromJibMode(crane.getMovementMode());
        }
        
        @Override
        public boolean isDone() {
            return this.done;
        }
        
        @Override
        public Object getParent() {
            return this.parent;
        }
        
        @Override
        public Priority getPriority() {
            return this.priority;
        }
        
        @Override
        public Crane getCrane() {
            return this.crane;
        }
        
        @Override
        public double getSafeHeight() {
            return this.safeHeight;
        }
        
        /**
         * Exposes the target as a plain Point; getPosition returns the same object typed as
         * Position, which also carries rotation.
         */
        @Override
        public Point getTarget() {
            return this.getPosition();
        }
        
        public Position getPosition() {
            return this.target;
        }
        
        @Override
        public boolean isTimeMode() {
            return this.timeMode;
        }
        
        @Override
        public CraneMode getCraneMode() {
            return this.mode;
        }
        
        @Override
        public double getMoveTime() {
            return this.moveTime;
        }
        
        @Override
        public ICraneRequestDoneListener getListener() {
            return this.listener;
        }
        
        @Override
        public void setDone(final boolean done) {
            this.done = done;
        }
        
        /**
         * Needs a non-null target, or it throws NullPointerException.
         */
        public double getTargetRotation() {
            return this.target.rotation;
        }
        
        /**
         * Adds rotation equality to the base check; the cast runs only after the base check has
         * confirmed both objects have the same class, because && stops at the first false.
         * Primitive == makes 0.0 equal -0.0 and a NaN rotation equal nothing.
         */
        @Override
        public boolean isSameTask(final CraneTask task) {
            return CraneTask.super.isSameTask(task) && this.getTargetRotation() == ((MovementTask)task).getTargetRotation();
        }
        
        @Override
        public TaskType getType() {
            return this.type;
        }
        
        @Override
        public String toString() {
            return String.format("MOVEMENT TASK (%s): %s, Parent: %s, Target: %s", this.type, this.priority, this.parent, this.target);
        }
    }
    
    /**
     * Seize request from an agent to carry a load from start to end; speed, height, priority and
     * even the crane can be replaced after creation.
     */
    static class CraneRequest implements CraneSeizeRequest, Serializable {
        private static final long serialVersionUID = 1L;
        private Priority priority;
        private ICraneRequestDoneListener listener;
        @MireMexCustomSerialization
        private transient Agent agent;
        private Crane crane;
        private Point start;
        private Point end;
        private double speed;
        private double height;
        
        CraneRequest(final ICraneRequestDoneListener listener, final Agent agent, final Crane crane, final Point start, final Point end, final Priority priority, final double speed, final double height) {
            // A null crane is refused only here; setCrane later accepts whatever it is given.
            Objects.requireNonNull(crane, "Internal error: crane is null");
            this.listener = listener;
            this.crane = crane;
            this.start = start;
            this.end = end;
            this.agent = agent;
            this.priority = priority;
            this.speed = speed;
            this.height = height;
        }
        
        public void setHeight(final double height) {
            this.height = height;
        }
        
        public void setSpeed(final double speed) {
            this.speed = speed;
        }
        
        public double getHeight() {
            return this.height;
        }
        
        public double getSpeed() {
            return this.speed;
        }
        
        @Override
        public Priority getPriority() {
            return this.priority;
        }
        
        /**
         * Completion is passed straight to the listener, so the listener must be non-null or a
         * NullPointerException is thrown.
         */
        @Override
        public void complete() {
            this.listener.notifyRequestDone(this);
        }
        
        @Override
        public Crane getCrane() {
            return this.crane;
        }
        
        @Override
        public Point getStart() {
            return this.start;
        }
        
        @Override
        public Point getEnd() {
            return this.end;
        }
        
        @Override
        public void setPriority(final Priority priority) {
            this.priority = priority;
        }
        
        @Override
        public Agent getRequestAgent() {
            return this.agent;
        }
        
        public ICraneRequestDoneListener getListener() {
            return this.listener;
        }
        
        @Override
        public void setCrane(final Crane crane) {
            this.crane = crane;
        }
    }
    
    /**
     * Release counterpart of CraneRequest: same non-null crane check and the same completion path
     * through the listener.
     */
    static class ReleaseRequest implements ICraneReleaseRequest, Serializable {
        private static final long serialVersionUID = 1L;
        private ICraneRequestDoneListener listener;
        @MireMexCustomSerialization
        private transient Agent agent;
        private Crane crane;
        
        ReleaseRequest(final ICraneRequestDoneListener listener, final Agent agent, final Crane crane) {
            Objects.requireNonNull(crane, "Internal error: crane is null");
            this.listener = listener;
            this.crane = crane;
            this.agent = agent;
        }
        
        @Override
        public void complete() {
            this.listener.notifyRequestDone(this);
        }
        
        @Override
        public Crane getCrane() {
            return this.crane;
        }
        
        @Override
        public Agent getAgent() {
            return this.agent;
        }
    }
    
    /**
     * Copies agent, priority, start and end from the request when created, so a later setPriority
     * on the request does not change how this entry orders.
     */
    static class PendingRequest implements Serializable {
        private static final long serialVersionUID = 1L;
        Point start;
        Point end;
        Priority priority;
        @MireMexCustomSerialization
        transient Agent agent;
        CraneRequest request;
        
        PendingRequest(final CraneRequest request) {
            Objects.requireNonNull(request, "Internal error: crane request is null");
            this.agent = request.getRequestAgent();
            this.priority = request.getPriority();
            this.start = request.getStart();
            this.end = request.getEnd();
            this.request = request;
        }
        
        /**
         * Points the request at the crane found in the agent's CraneItemExtension before
         * completing it, so the listener sees the crane the agent is attached to rather than the
         * one the request was created with.
         */
        void dispatch() {
            this.request.setCrane(CraneItemExtension.of(this.agent).getCrane());
            this.request.complete();
        }
        
        /**
         * Orders entries by the copied priority with Priority.compare, counter breaking ties.
         */
        public int compareWith(final PendingRequest other) {
            return Priority.compare(this.priority, other.priority);
        }
    }
    
    /**
     * Sends a crane to a maintenance point, or holds it in place, for the current maintenance
     * task; subclasses supply prepare, which runs before the task is queued.
     */
    abstract static class DowntimeListener implements ICraneRequestDoneListener, Serializable {
        @MireMexCustomSerialization
        private final transient MaintenanceController_xjal maintenanceController;
        @MireMexCustomSerialization
        private final transient ICraneController controller;
        @MireMexCustomSerialization
        private final transient Crane<?> crane;
        
        DowntimeListener(final MaintenanceController_xjal maintenanceController, final ICraneController controller, final Crane<?> crane) {
            this.maintenanceController = maintenanceController;
            this.controller = controller;
            this.crane = crane;
        }
        
        /**
         * Only a finished movement task triggers anything; a finished wait task, which also
         * reports to this listener, leaves it unchanged.
         */
        @Override
        public void notifyRequestDone(final ICraneRequest request) {
            // once the crane has reached the maintenance location it waits there
            if (request instanceof ICraneMovementTask) {
                this.maintenanceController.moveToMaintLocationDelay.stopDelayForAll();
                final ICraneWaitTask task = this.controller.createWaitTask(this.crane, this);
                this.controller.addTask(task);
            }
        }
        
        abstract void prepare();
        
        void moveTo(final Point point) {
            // The downtime movement uses the current maintenance task's priority, read before the
            // accessibility check.
            final double priority = this.maintenanceController.currentTask.getPriority();
            if (!this.controller.isAccessible(this.crane, point)) {
                this.crane.error(Messages.ErrorMessage.DESTINATION_IS_NOT_ACCESSIBLE.format(this.maintenanceController.currentTask.downtimeBlock.getFullName(), this.crane.getFullName(), point));
            }
            // prepare runs after the accessibility check and before the task is created and
            // queued.
            this.prepare();
            // This listener is passed as both parent and listener, so arrival comes back to
            // notifyRequestDone above; NEGATIVE_INFINITY is passed as the safe height.
            final ICraneMovementTask task = this.controller.createDowntimeMovementTask(this.crane, this, priority, point, Double.NEGATIVE_INFINITY, this);
            this.controller.addTask(task);
        }
        
        /**
         * Same preparation as moveTo, but queues a wait task at once instead of a movement.
         */
        void waitInPlace() {
            this.prepare();
            final ICraneWaitTask task = this.controller.createWaitTask(this.crane, this);
            this.controller.addTask(task);
        }
    }
    
    /**
     * Each speed getter asks the crane in SI units, falls back to a default through
     * supplyOrDefault, and reports an error when the result is zero or negative.
     */
    static class JibCraneSpeeds extends SpeedSupplierBase {
        final JibCrane crane;
        
        JibCraneSpeeds(final JibCrane crane) {
            this.crane = crane;
        }
        
        double getRotationSpeed(final Agent agent, final boolean isRelative) {
            // The default of 0.5 rpm converts to 0.5 x 2π / 60 ≈ 0.0524 rad/s.
            final double rotation = this.supplyOrDefault(() -> crane.rotationSpeed(agent, isRelative, AgentConstants.RAD_PER_SECOND), "_controller_xjal_rotationSpeed_xjal", AgentConstants.RPM.convertTo(0.5, AgentConstants.RAD_PER_SECOND), agent);
            if (rotation <= 0.0) {
                this.crane.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("rotationSpeed", "0"));
            }
            return rotation;
        }
        
        double getLiftingSpeed(final Agent agent, final boolean isRelative) {
            // Lifting falls back to 0.1 m/s; trolley speed below falls back to 0.5 m/s.
            final double lifting = this.supplyOrDefault(() -> crane.liftingSpeed(agent, isRelative, AgentConstants.MPS), "_controller_xjal_liftingSpeed_xjal", 0.1, agent);
            if (lifting <= 0.0) {
                this.crane.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("liftingSpeed", "0"));
            }
            return lifting;
        }
        
        double getTrolleySpeed(final Agent agent, final boolean isRelative) {
            final double trolley = this.supplyOrDefault(() -> crane.trolleySpeed(agent, isRelative, AgentConstants.MPS), "_controller_xjal_trolleySpeed_xjal", 0.5, agent);
            if (trolley <= 0.0) {
                this.crane.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("trolleySpeed", "0"));
            }
            return trolley;
        }
    }
    
    abstract static class SpeedSupplierBase implements Serializable {
        private static final long serialVersionUID = 1L;
        
        /**
         * Starts from the default and keeps it only when the supplier throws a
         * NullPointerException that the catch rules below let pass; any other exception type
         * passes through unchanged. For example, with a null agent and an NPE thrown in a method
         * named ..._controller_xjal_liftingSpeed_xjal, the result is 0.1.
         */
        double supplyOrDefault(final DoubleSupplier supplier, final String methodName, final double defaultValue, final Agent agent) {
            double value = defaultValue;
            try {
                value = supplier.getAsDouble();
            }
            catch (NullPointerException e) {
                // without an agent, an NPE raised by the named parameter method itself falls back to the default
                final StackTraceElement[] stackTrace = e.getStackTrace();
                boolean shouldThrow = true;
                // An NPE with an empty stack trace, or any NPE while an agent is present, is
                // rethrown.
                if (agent == null && stackTrace.length != 0 && stackTrace[0].getMethodName().endsWith(methodName)) {
                    shouldThrow = false;
                }
                if (shouldThrow) {
                    throw e;
                }
            }
            return value;
        }
    }
    
    /**
     * Converts each coordinate from meters to the agent's length units into a new object, leaving
     * the input untouched: a Position input yields a new Position built from it, anything else a
     * plain Point, and in both cases x, y and z are then set to the converted values.
     */
    static Point toLengthUnitsPoint(final Point point, final Agent agent) {
        final double x = agent.toLengthUnits(point.x, AgentConstants.METER);
        final double y = agent.toLengthUnits(point.y, AgentConstants.METER);
        final double z = agent.toLengthUnits(point.z, AgentConstants.METER);
        Point returnedPoint;
        if (point instanceof Position) {
            returnedPoint = new Position(point);
        }
        else {
            returnedPoint = new Point();
        }
        returnedPoint.setLocation(x, y, z);
        return returnedPoint;
    }
    
    /**
     * The agent's current block, if it is a MoveByCrane, first resumes the agent's loading or
     * unloading that a downtime suspended, then the listener is notified if one is given. The
     * block is looked up when the request completes, not when the listener is wrapped.
     */
    static ICraneRequestDoneListener wrapListener(final Agent agent, final ICraneRequestDoneListener listener) {
        // A lambda is enough because only notifyRequestDone is implemented; preemptSeize keeps the
        // interface default, unlike wrapListenerWithPreempt below.
        return request -> {
            final FlowchartBlock curBl = agent.currentBlock();
            if (curBl instanceof MoveByCrane) {
                ((MoveByCrane)curBl).resumeTask(agent);
            }
            if (listener != null) {
                listener.notifyRequestDone(request);
            }
        };
    }
    
    /**
     * Same completion behaviour as wrapListener, and also passes preemptSeize on to the inner
     * listener; with a null listener, preemption does nothing.
     */
    static ICraneRequestDoneListener wrapListenerWithPreempt(final Agent agent, final ICraneRequestDoneListener listener) {
        return new ICraneRequestDoneListener() {
            @Override
            public void notifyRequestDone(final ICraneRequest request) {
                final FlowchartBlock curBl = agent.currentBlock();
                if (curBl instanceof MoveByCrane) {
                    ((MoveByCrane)curBl).resumeTask(agent);
                }
                if (listener != null) {
                    listener.notifyRequestDone(request);
                }
            }
            
            @Override
            public void preemptSeize(final Agent agent, final ICraneController controller, final Crane crane) {
                if (listener != null) {
                    listener.preemptSeize(agent, controller, crane);
                }
            }
        };
    }
    
    /**
     * Runs a crane move as a queue of synchronous motion steps between planned waypoints;
     * subclasses provide planning, step creation, delay scheduling and the idle callbacks.
     */
    abstract static class CraneMotionSequence<T extends AbsSynchronousMotion, P extends MotionParams, S extends Point> implements Serializable {
        /**
         * Planned by startFrom or startAt; until then this stays null.
         */
        LinkedList<S> waypoints;
        /**
         * The head is the step currently running; later steps start one after another as each
         * finishes.
         */
        LinkedList<T> motions;
        // Integer.MIN_VALUE marks that no motion is pending
        int pendingCount;
        private S start;
        private S end;
        private CraneMode mode;
        private double speed;
        
        CraneMotionSequence(final Agent caller, final S s, final S e, final CraneMode mode, final double speed, final Shuttle_xjal[] shuttles) {
            this.motions = new LinkedList<T>();
            this.pendingCount = Integer.MIN_VALUE;
            this.start = s;
            this.end = e;
            this.mode = mode;
            this.speed = speed;
        }
        
        abstract LinkedList<S> planWaypoints(final S s, final S e, final CraneMode cm, final double md);
        
        /**
         * The first call turns the sentinel into 1, so three calls from idle give 3.
         */
        void incrementPending() {
            if (this.pendingCount == Integer.MIN_VALUE) {
                this.pendingCount = 0;
            }
            ++this.pendingCount;
        }
        
        /**
         * Called when a shuttle finishes, or with null when a step has no items. Drops that
         * shuttle's items from the head step; if the step is then empty it is removed and the next
         * one started, or the queue is reported exhausted. The head must exist, because getFirst
         * throws on an empty queue. Callbacks run in order: onMotionsExhausted, scheduleDelay,
         * onIdle, onFullyIdle.
         */
        void onMotionDone(final Shuttle_xjal shuttle) {
            final T motion = this.motions.getFirst();
            motion.removeFor(shuttle);
            if (this.matchesShuttle(shuttle)) {
                --this.pendingCount;
            }
            boolean motionsExhausted = false;
            boolean idle = false;
            if (motion.isDone()) {
                this.motions.removeFirst();
                if (this.motions.isEmpty()) {
                    this.onMotionsExhausted();
                    motionsExhausted = true;
                }
                else {
                    // Later steps report to this sequence itself; only the first step, started in
                    // startFrom or startAt, reports to createNext().
                    this.motions.getFirst().start(this);
                }
            }
            // Zero means every counted move has finished; resetting to the sentinel lets the next
            // incrementPending start again at 1.
            if (this.pendingCount == 0) {
                this.pendingCount = Integer.MIN_VALUE;
                idle = true;
            }
            if (this.matchesShuttle(shuttle)) {
                // The delay uses the distance from the first to the last planned waypoint, i.e.
                // the whole planned path end to end rather than what remains; waypoints must not
                // be empty here.
                this.scheduleDelay(this.distanceBetween(this.waypoints.getFirst(), this.waypoints.getLast()));
            }
            if (idle) {
                this.onIdle();
            }
            if (motionsExhausted) {
                this.onFullyIdle();
            }
        }
        
        abstract double distanceBetween(final S p0, final S p1);
        
        /**
         * Plans waypoints, lets the subclass turn params into steps, then starts the head;
         * startMotion must queue at least one step or getFirst throws.
         */
        void startFrom(final P params) {
            this.waypoints = this.planWaypoints(this.start, this.end, this.mode, this.speed);
            this.startMotion(params, this.waypoints);
            this.motions.getFirst().start(this.createNext());
        }
        
        /**
         * Same sequence as startFrom, but steps are built for a given start time.
         */
        void startAt(final double time) {
            this.waypoints = this.planWaypoints(this.start, this.end, this.mode, this.speed);
            this.startMotionAt(time, this.waypoints);
            this.motions.getFirst().start(this.createNext());
        }
        
        /**
         * Only the head step is running, so only it is cancelled; later steps and the waypoints
         * are dropped, and a second call returns at once because the queue is empty.
         */
        void cancel() {
            if (this.motions.isEmpty()) {
                return;
            }
            this.motions.getFirst().cancel();
            this.motions.clear();
            this.waypoints.clear();
        }
        
        abstract void scheduleDelay(final double p0);
        
        abstract void onIdle();
        
        abstract void onFullyIdle();
        
        abstract void onMotionsExhausted();
        
        abstract void startMotion(final P p0, final LinkedList<S> p1);
        
        abstract void startMotionAt(final double p0, final LinkedList<S> p1);
        
        abstract CraneMotionSequence createNext();
        
        abstract boolean matchesShuttle(final Shuttle_xjal p0);
    }
    
    /**
     * One step of a sequence: a set of shuttle moves started together, finished once every item
     * has been removed through removeFor.
     */
    abstract static class AbsSynchronousMotion<T extends ShuttleMove> implements Serializable {
        private static final long serialVersionUID = 1L;
        List<T> items;
        /**
         * Used only when the step has no items, as a pause before it reports completion.
         */
        double delay;
        EventExecutor.ScheduledEvent pendingEvent;
        
        AbsSynchronousMotion() {
            this.delay = 0.0;
            this.items = new LinkedList<T>();
        }
        
        AbsSynchronousMotion(final double delay) {
            this();
            this.delay = delay;
        }
        
        void add(final T motion) {
            this.items.add(motion);
        }
        
        boolean isDone() {
            return this.items.isEmpty();
        }
        
        void removeFor(final Shuttle_xjal shuttle) {
            this.items.removeIf(item -> item.shuttle == shuttle);
        }
        
        /**
         * A step without items completes at once through onMotionDone(null), or after the delay
         * through a scheduled event; otherwise every item starts together and completion comes
         * back per shuttle.
         */
        void start(final CraneMotionSequence sequence) {
            if (this.items.isEmpty()) {
                if (this.delay == 0.0) {
                    sequence.onMotionDone(null);
                }
                else {
                    this.pendingEvent = new EventExecutor.ScheduledEvent() {
                        @Override
                        public void execute() {
                            sequence.onMotionDone(null);
                        }
                    };
                    // Kept so cancel can withdraw the event before it fires.
                    this.scheduleEvent(this.delay, this.pendingEvent);
                }
            }
            else {
                this.items.forEach(item -> item.execute());
            }
        }
        
        abstract void scheduleEvent(final double p0, final EventExecutor.ScheduledEvent p1);
        
        /**
         * Withdraws any pending delay event, then cancels each item, which finishes its shuttle's
         * route and runs onComplete; the items list itself is not cleared.
         */
        void cancel() {
            if (this.pendingEvent != null) {
                this.pendingEvent.cancel();
                this.pendingEvent = null;
            }
            this.items.forEach(item -> item.cancel());
        }
    }
    
    /**
     * Moves one shuttle along one route with a speed profile given by entry, maximum and exit
     * speeds and a duration.
     */
    abstract static class ShuttleMove implements Serializable {
        private static final long serialVersionUID = 1L;
        @MireMexCustomSerialization
        final transient Shuttle_xjal shuttle;
        final RouteData route;
        final double entrySpeed;
        final double duration;
        final double maxSpeed;
        final double exitSpeed;
        
        ShuttleMove(final double startSpeed, final double duration, final double maxSpeed, final double endSpeed, final Shuttle_xjal shuttle, final RouteData route) {
            this.entrySpeed = startSpeed;
            this.duration = duration;
            this.maxSpeed = maxSpeed;
            this.exitSpeed = endSpeed;
            this.route = route;
            this.shuttle = shuttle;
        }
        
        /**
         * Constant-speed form: duration is route length in meters divided by speed, e.g. 12 m at
         * 0.5 m/s gives 24 s; a speed of 0 makes it infinite. Entry speed is 0, and maximum and
         * exit speeds are unbounded.
         */
        ShuttleMove(final double speed, final Shuttle_xjal shuttle, final RouteData route) {
            this.entrySpeed = 0.0;
            this.duration = route.distance(AgentConstants.METER) / speed;
            this.maxSpeed = Double.POSITIVE_INFINITY;
            this.exitSpeed = Double.POSITIVE_INFINITY;
            this.route = route;
            this.shuttle = shuttle;
        }
        
        /**
         * If the subclass reports the shuttle already at the route's end, the route is started and
         * onArrived called straight away without a timed move; otherwise the shuttle moves with
         * the stored profile.
         */
        void execute() {
            if (this.isAtEnd()) {
                this.shuttle.startRoute(this.route);
                this.onArrived();
            }
            else {
                this.shuttle.startMoveWithOffsets(this.route, this.entrySpeed, this.maxSpeed, this.duration, this.exitSpeed);
            }
        }
        
        /**
         * Ends the shuttle's route where it is, then runs onComplete.
         */
        void cancel() {
            this.shuttle.finishRoute();
            this.onComplete();
        }
        
        abstract void onArrived();
        
        abstract boolean isAtEnd();
        
        abstract void onComplete();
    }
}
