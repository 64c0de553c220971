package com.miremex.engine;

import java.util.Date;

/**
 * Instance of this class is an event that occurs after a timeout, once or cyclically.
 */
public class EventTimeout extends Event
{
	private static final long serialVersionUID = 9153502068480898776L;

	/**
	 * Determines the recurrence mode of this event.
	 */
	@MireMexInternalCodegenAPI
	public enum Mode
	{
		EVENT_TIMEOUT_MODE_CYCLIC, //!< EVENT_TIMEOUT_MODE_CYCLIC: the event repeats cyclically.
		EVENT_TIMEOUT_MODE_ONCE, //!< EVENT_TIMEOUT_MODE_ONCE: the event occurs once and is never scheduled again.
		EVENT_TIMEOUT_MODE_USER //!< EVENT_TIMEOUT_MODE_USER: the event occurrence time is set by a user
	}

	// Used for storing timer remainder when event is suspended
	private double suspendedRest = Double.POSITIVE_INFINITY;

	/**
	 * Returns name of this object. It is the name of event that is assigned on canvas.
	 */
	@Override
	public String getName()
	{
		return getAgent().getNameOf(this);
	}

	/**
	 * Sets event occurrence time to infinity by unscheduling this event.<br>
	 * The event will not occur until it gets restarted.
	 */
	@Override
	public void reset()
	{
		unschedule();
		suspendedRest = Double.POSITIVE_INFINITY;
	}

	/**
	 * Restarts this event to occur after the timeout evaluated by the parent agent.
	 */
	@Override
	public void restart()
	{
		reset();
		scheduleIn(getAgent().evaluateTimeoutOf(this));
	}

	/**
	 * Restarts this event to occur after the given duration.
	 * @param duration - the duration in the model time units.
	 */
	public void restart(double duration)
	{
		reset();
		scheduleIn(duration);
	}

	/**
	 * Restarts this event to occur after the given duration in the passed <code>timeUnits</code>.
	 * @see #restart(double)
	 */
	public void restart(double duration, TimeUnits timeUnits)
	{
		restart(getAgent().toModelTime(duration, timeUnits));
	}

	/**
	 * Restarts this event to occur at the given absolute model <code>time</code>.
	 */
	public void restartTo(double time)
	{
		reset();
		scheduleAt(time);
	}

	/**
	 * Restarts this event to occur at the given absolute <code>time</code> in the provided <code>timeUnits</code>.
	 */
	public void restartTo(double time, TimeUnits timeUnits)
	{
		restartTo(getAgent().toModelTime(time, timeUnits));
	}

	/**
	 * Restarts this event to occur at the <code>date</code> passed in.
	 * @param date - date at which this event occurrence will be scheduled.
	 */
	public void restartTo(Date date)
	{
		reset();
		scheduleAt(date);
	}

	/**
	 * Stores the remaining time and resets the event.
	 */
	public void suspend()
	{
		// Read before reset, which unschedules; an unscheduled event stores infinity, so resume
		// then does nothing.
		double currentRest = getRest();
		reset();
		suspendedRest = currentRest;
	}

	/**
	 * Resumes event with stored timeout value if <code>suspend</code> was called.
	 * @see #suspend()
	 */
	public void resume()
	{
		if (suspendedRest < Double.POSITIVE_INFINITY)
		{
			// restart goes through reset, so suspendedRest is cleared and a second resume does
			// nothing.
			restart(suspendedRest);
		}
	}

	/**
	 * Constructs a timeout event of its containing <code>agent</code>.
	 */
	public EventTimeout(Agent agent)
	{
		super(agent);
	}

	/**
	 * Starts this event. Cyclic and once events are scheduled at their first occurrence time; user events are not
	 * scheduled.
	 * @see #restart()
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void start()
	{
		// User mode events are not scheduled here.
		Mode mode = getAgent().getModeOf(this);

		if (mode == Mode.EVENT_TIMEOUT_MODE_CYCLIC || mode == Mode.EVENT_TIMEOUT_MODE_ONCE)
		{
			double firstOccurrenceTime = getAgent().getFirstOccurrenceTime(this);
			double time = getAgent().time();
			if (firstOccurrenceTime < time)
			{
				if (mode == Mode.EVENT_TIMEOUT_MODE_ONCE)
				{
					// A one-time event whose time has passed is never scheduled.
					return;
				}
				// Skip the cycles that fall before the current time
				double period = getAgent().evaluateTimeoutOf(this);
				// First time 2, period 5, now 13: (int)(11 / 5) = 2 cycles gives 12, which is
				// still below 13, so the event runs at 17.
				firstOccurrenceTime += (int) ((time - firstOccurrenceTime) / period) * period;
				if (firstOccurrenceTime < time)
				{
					firstOccurrenceTime += period;
				}
			}
			scheduleAt(firstOccurrenceTime);
		}
	}

	/**
	 * Executes the content of this event within the agent, which owns it.
	 */
	@Override
	@MireMexInternalAPI
	void execute()
	{
		super.execute();

		double prevSuspendedValue = suspendedRest;
		// If the action calls reset, restart or suspend, suspendedRest changes and the automatic
		// cyclic rescheduling is skipped.
		suspendedRest = 0.0;

		try
		{
			getAgent().executeActionOf(this);
		}
		finally
		{
			if (getAgent().getModeOf(this) == Agent.EVENT_TIMEOUT_MODE_CYCLIC && suspendedRest == 0.0)
			{
				scheduleIn(getAgent().evaluateTimeoutOf(this));
			}

			// The remainder stored before this run is restored.
			suspendedRest = prevSuspendedValue;
		}
	}
}
