/*
 * Keeps a time-ordered queue of ScheduledEvent objects for one agent, backed by at most one engine
 * DynamicEvent (runningEvent) placed at the earliest queued time. scheduleAt and unschedule keep
 * the queue and runningEvent in step through updateExecutor, which starts, keeps or stops the
 * engine event. When the ExecutorEvent fires, it runs every event queued at its time in scheduling
 * order, including events added at that same time during the batch, and then moves on to the next
 * earliest time. An event counts as scheduled exactly while its executor field is set.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.DynamicEvent;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Runs events scheduled for the same model time as one batch through a single {@link DynamicEvent}.
 */
public class EventExecutor implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * scheduleAt sets executor, and unschedule or the start of the event's own execution clears
     * it.
     */
    abstract static class ScheduledEvent implements Serializable {
        private static final long serialVersionUID = 1L;

        @MireMexCustomSerialization
        private transient EventExecutor executor;
        private double time;

        abstract void execute();

        boolean isScheduled() {
            if (executor != null) {
                return true;
            }

            return false;
        }

        /**
         * Model time left until the event runs, or positive infinity when it is not scheduled.
         */
        final double remainingTime() {

            return isScheduled()
                    ? time - executor.currentTime()
                    : Double.POSITIVE_INFINITY;
        }

        final void cancel() {
            if (isScheduled()) {
                executor.unschedule(this);
            }
        }

        /**
         * Returns the time this event has been scheduled for, in context of the owning engine.
         */
        protected double getScheduledTime() {
            return time;
        }
    }

    private final Agent owner;
    /**
     * Pending events keyed by model time in ascending order; each list holds one time's events in
     * scheduling order, and emptied lists are removed.
     */
    private TreeMap<Double, LinkedList<ScheduledEvent>> eventsByTime = new TreeMap<>();
    /**
     * The engine event placed at the earliest queued time, or null when none is pending.
     */
    private ExecutorEvent runningEvent;

    EventExecutor(Agent owner) {
        this.owner = owner;
    }

    /**
     * deltaTime is in seconds and is converted to model time through the owner. A nonzero delay
     * below one ulp of the current time is raised to that ulp, so the event lands strictly after
     * now; a delay of exactly zero schedules at the current time.
     */
    void scheduleIn(double deltaTime, ScheduledEvent event) {
        if (deltaTime < 0) {
            throw new RuntimeException("Incorrect event time dt=" + deltaTime);
        }
        double currentTime = currentTime();
        double dt = owner.toModelTime(deltaTime, AgentConstants.SECOND);
        double ulp = Math.ulp(currentTime);
        if (dt != 0. && dt < ulp) {
            dt = ulp;
        }
        scheduleAt(currentTime + dt, event);
    }

    /**
     * An event at an existing time is appended behind the others at that time. Only a new time can
     * become the earliest, so only then is the engine event updated.
     */
    synchronized void scheduleAt(double time, ScheduledEvent event) {
        MHLLogger.debug(EventExecutor.class, "addEvent {time=%s, event=%s}", time, event);

        if (!Double.isFinite(time)) {
            throw new RuntimeException("Internal error: Incorrect event time " + time);
        }

        event.executor = this;
        event.time = time;

        LinkedList<ScheduledEvent> events = eventsByTime.get(time);
        if (events != null) {
            events.add(event);
        } else {
            events = new LinkedList<>();
            events.add(event);
            eventsByTime.put(time, events);

            updateExecutor();
        }
    }

    /**
     * Uses the next representable double after time, so the event runs in a later batch than the
     * events at time itself.
     */
    void scheduleJustAfter(double time, ScheduledEvent event) {
        scheduleAt(time + Math.ulp(time), event);
    }

    /**
     * Unscheduled events are ignored. Removing the last event at a time drops that time, which may
     * move or stop the engine event.
     */
    synchronized void unschedule(ScheduledEvent event) {
        if (!event.isScheduled()) {
            return;
        }

        MHLLogger.debug(EventExecutor.class, "removeEvent {time=%s, event=%s}", event.time, event);

        LinkedList<ScheduledEvent> list = eventsByTime.get(event.time);
        if (!list.remove(event)) {
            throw new RuntimeException();
        }

        event.executor = null;

        if (list.isEmpty()) {
            eventsByTime.remove(event.time);

            updateExecutor();
        }
    }

    private void updateExecutor() {
        if (eventsByTime.isEmpty()) {
            // no scheduled events, stop executor
            if (runningEvent != null && !runningEvent.isCurrent()) {
                stopExecutorEvent();
            }
            return;
        }

        double minTime = eventsByTime.firstKey();

        // While runningEvent is current, its batch loop and the updateExecutor call that follows
        // it handle new times, so nothing changes here.
        if (runningEvent != null) {
            if (runningEvent.isCurrent()) {
                if (runningEvent.time > minTime) {
                    // this should never occur
                    throw new RuntimeException();
                }
                return;
            }

            // keep the pending executor event if its time still has events and none is earlier
            if (eventsByTime.containsKey(runningEvent.time) && runningEvent.time <= minTime) {
                return;
            }

            // Otherwise the pending engine event is reset, and a new one is placed at minTime.
            stopExecutorEvent();
        }

        startExecutorEvent(minTime);
    }

    /**
     * Only a pending engine event that is not current may be reset.
     */
    private void stopExecutorEvent() {
        if (runningEvent == null || runningEvent.isCurrent()) {
            throw new RuntimeException();
        }

        MHLLogger.debug(EventExecutor.class, "stopExecutorEvent {time=%s}", runningEvent.time);

        runningEvent.reset();
        runningEvent = null;
    }

    private void startExecutorEvent(double minTime) {
        if (runningEvent != null) {
            throw new RuntimeException();
        }

        MHLLogger.debug(EventExecutor.class, "startExecutorEvent {time=%s}", minTime);

        runningEvent = new ExecutorEvent(minTime);
    }

    private double currentTime() {
        return owner.getEngine().time();
    }

    /**
     * Engine event that runs one batch; its time is the key of that batch in eventsByTime.
     */
    private class ExecutorEvent extends DynamicEvent {
        private static final long serialVersionUID = 1L;

        private final double time;

        ExecutorEvent(double time) {
            super(owner, time, true);

            this.time = time;
        }

        @Override
        public void execute() {
            super.execute();

            try {
                // Binds the owner's engine into EngineContext before any scheduled event runs; a
                // failure is rethrown wrapped.
                EngineContext.current().bind(owner.getEngine());
            } catch (EngineContext.Failure e) {
                throw EngineContext.wrap(e);
            }

            LinkedList<ScheduledEvent> events = eventsByTime.get(time);

            MHLLogger.debug(EventExecutor.class, "execute[BEGIN] {time=%s}", time);

            do {
                ScheduledEvent event = events.poll();

                MHLLogger.debug(EventExecutor.class, "execute {time=%s, event=%s}", time, event);

                // Clearing executor first lets the event see itself as unscheduled and schedule
                // itself again.
                event.executor = null;
                event.execute();

                // events may be rescheduled within 'execute()' method
                events = eventsByTime.get(time);
                // The list is fetched again because execute may add events at this same time,
                // which then run in this batch, or may remove the last one. An emptied list is
                // dropped from the map, which ends the loop.
                if (events != null && events.isEmpty()) {
                    eventsByTime.remove(time);
                    events = null;
                }
            } while (events != null);

            MHLLogger.debug(EventExecutor.class, "execute[END] {time=%s}", time);


            // Cleared before updateExecutor so that a new engine event can start at the next
            // earliest time.
            runningEvent = null;

            // check if there is any values in events set
            updateExecutor();
        }
    }

    /**
     * An event that the blocks create on their own and schedule with a delay, which it keeps.
     */
    public abstract static class ScheduledTask extends ScheduledEvent {
        private static final long serialVersionUID = 1L;

        /**
         * Seconds passed to schedule, kept for getDelay; scheduleAt and scheduleIn leave it
         * unchanged.
         */
        private double delay;

        @Override
        public abstract void execute();

        /**
         * The delay in seconds this task was last scheduled with.
         */
        double getDelay() {
            return delay;
        }
    }

    /**
     * Schedules the task in deltaTime seconds, as scheduleIn does, and records the delay.
     */
    void schedule(double deltaTime, ScheduledTask task) {
        task.delay = deltaTime;
        scheduleIn(deltaTime, task);
    }
}
