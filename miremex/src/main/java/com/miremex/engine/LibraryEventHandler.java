package com.miremex.engine;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Event handler working directly by MireMex library events
 */
@MireMexInternalAPI
public class LibraryEventHandler implements Serializable
{
private static final long serialVersionUID = 1L;

public abstract static class Event implements Serializable
    {
    private static final long serialVersionUID = 1L;

    /**
     * A non-null owner means the event is scheduled. Because the field is transient, a
     * deserialized event reads as inactive.
     */
    private transient LibraryEventHandler owner;

    private double scheduledTime;


    public abstract void execute();


    public boolean isActive()
        {
        if (owner != null)
          return true;
        else
          return false;
        }


    final double getRemainingTime()
        {
        if (isActive())
          return scheduledTime - owner.currentTime();
        else
          return Double.POSITIVE_INFINITY;
        }


    public final void reset()
        {
        if (isActive())
          owner.removeEvent(this);
        }
    }


private final Agent agent;

/**
 * Events are grouped by absolute model time, in insertion order within each time. At most one
 * TimeSlot is pending, and it sits at the earliest time.
 */
private TreeMap<Double, LinkedList<Event>> eventsByTime = new TreeMap<Double, LinkedList<Event>>();

private TimeSlot                           timeSlot;


public LibraryEventHandler(Agent agent)
    {
    this.agent = agent;
    }


public void addEvent(double dt, Event event)
    {
    // Negative delays are rejected before they are converted from seconds into model time.
    if (dt < 0)
      throw new RuntimeException("Incorrect event time dt=" + dt);

    double T = currentTime();

    dt = agent.toModelTime(dt, TimeUnits.SECOND);
    // A positive delay below one ulp of the current time would vanish in T + dt, so it is raised
    // to one ulp. For example, at T = 1e6 that is about 1.16e-10. A zero delay stays zero.
    double ulpT = Math.ulp(T);
    if (dt != 0 && dt < ulpT)
      dt = ulpT;

    scheduleAt(T + dt, event);
    }


public Event addEvent(double dt, Runnable runnable)
    {
    Event event = new Event()
      {
        @Override
        public void execute()
            {
            runnable.run();
            }
      };

    addEvent(dt, event);
    return event;
    }


synchronized void scheduleAt(double time, Event event)
    {
    // NaN and infinite times are rejected.
    if (!Double.isFinite(time))
      throw new RuntimeException("Internal error: Incorrect event time " + time);

    // An event that is still scheduled is taken out of its old time first.
    if (event.isActive())
      event.reset();

    LinkedList<Event> events = eventsByTime.get(time);

    // The slot needs re-evaluating only when a new time key appears.
    if (events != null)
      {
      // A slot for this time already exists
      event.owner = this;
      event.scheduledTime = time;
      events.add(event);
      }
    else
      {
      // Need to create event slot
      event.owner = this;
      event.scheduledTime = time;
      events = new LinkedList<Event>();
      events.add(event);
      eventsByTime.put(time, events);

      updateSlot();
      }
    }


public synchronized void removeEvent(Event event)
    {
    // Removing an event that is not scheduled does nothing.
    if (!event.isActive())
      return;

    LinkedList<Event> events = eventsByTime.get(event.scheduledTime);

    if (!events.remove(event))
      throw new RuntimeException();

    event.owner = null;

    // The deleted event was the only one in the slot?
    if (events.isEmpty())
      {
      eventsByTime.remove(event.scheduledTime);
      updateSlot();
      }
    }


/**
 * Keeps one TimeSlot at the earliest scheduled time. A slot that is currently executing is never
 * cancelled here; its own execute re-evaluates once it finishes.
 */
private void updateSlot()
    {
    // Delete previous scheduled slot?
    if (eventsByTime.isEmpty())
      {
      if (timeSlot != null && !timeSlot.isCurrent())
        cancelSlot();

      return;
      }

    // First slot and its time
    double slotTime = eventsByTime.firstKey();

    if (timeSlot != null)
      {
      // Current slot?
      if (timeSlot.isCurrent())
        {
        // Slot time is incorrect?
        if (timeSlot.time > slotTime)
          throw new RuntimeException();

        return;
        }
      else
        {
        // Slot is not in the eventsByTime
        if (!eventsByTime.containsKey(timeSlot.time))
          cancelSlot();
        // Slot time is later than the first scheduled time
        else if (timeSlot.time > slotTime)
          cancelSlot();
        // Time and slot are correct
        else
          return;
        }
      }

    // Start slot?
    startSlot(slotTime);
    }


/**
 * Precondition: a slot exists and is not the one currently executing.
 */
private void cancelSlot()
    {
    // Slot can't be null or current
    if (timeSlot == null || timeSlot.isCurrent())
      throw new RuntimeException();

    timeSlot.reset();
    timeSlot = null;
    }


/**
 * Precondition: any previous slot was already cancelled or cleared.
 */
private void startSlot(double time)
    {
    // Slot was not canceled?
    if (timeSlot != null)
      throw new RuntimeException();

    timeSlot = new TimeSlot(time);
    }


private double currentTime()
    {
    return agent.getEngine().time();
    }


/**
 * A DynamicEvent on the agent at one time. When it fires, it runs every library event queued for
 * that time.
 */
private class TimeSlot extends DynamicEvent
{
private static final long serialVersionUID = 1L;

private final double      time;


TimeSlot(double time)
    {
    super(agent, time, true);
    this.time = time;
    }


@Override
public void execute()
    {
    super.execute();

    // Consume the events (event list can grow on planning)
    LinkedList<Event> events = eventsByTime.get(time);
    // The list is looked up again after each event, because an event may add more events at the
    // same time or remove the last ones. The owner is cleared before execute so the event can
    // schedule itself again.
    for (;;)
      {
      Event event = events.poll();
      event.owner = null;

      event.execute();

      events = eventsByTime.get(time);
      if (events != null && events.isEmpty())
        {
        eventsByTime.remove(time);
        events = null;
        }

      // Are there no scheduled events for the time?
      if (events == null)
        break;
      }

    // Cancel the event slot
    timeSlot = null;

    updateSlot();
    }
}
}
