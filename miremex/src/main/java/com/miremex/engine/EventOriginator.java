package com.miremex.engine;

import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.internal.ErrorMessages;

import java.io.Serializable;
import java.util.Date;

/**
 * Base descriptor of an object which can be included into the model runtime event engine to notify itself about the
 * simulation events.
 */
public abstract class EventOriginator implements Serializable
{
	private static final long serialVersionUID = 1202986965789539700L;

	/**
	 * Not serialized; restored through setAgent.
	 */
	private transient Agent agent;
	/**
	 * Non-null exactly while this object sits in the event queue.
	 */
	private EventNode scheduledEntry;

	/**
	 * Returns name of this object.
	 */
	abstract public String getName();

	/**
	 * Provides a human-readable description of the event.
	 */
	@Override
	public String toString()
	{
		return getFullName() + (isActive()
				? (ErrorMessages.REST_PREFIX + Utilities.format(getRest()) + "]")
				: ErrorMessages.NOT_SCHEDULED);
	}

	/**
	 * Returns name of the object, prefixed with the full name of its agent.
	 */
	public String getFullName()
	{
		return agent.getFullName() + '.' + getName();
	}

	/**
	 * Returns the agent that is the parent of this object.
	 */
	public Agent getAgent()
	{
		return agent;
	}

	/**
	 * @deprecated Method to deprecate. It is kept for backward compatibility.
	 * @see #getAgent()
	 */
	@Deprecated
	public Agent getActiveObject()
	{
		return agent;
	}

	/**
	 * Returns true if this object is scheduled.
	 */
	public boolean isActive()
	{
		if (scheduledEntry != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns true if this object is currently being executed.
	 */
	public boolean isCurrent()
	{
		if (agent.getEngine().getCurrentOriginator() == this)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns time remaining until the event occurrence, i.e. the difference between event's absolute occurrence time
	 * and the current simulation time. Returns {@code Double.POSITIVE_INFINITY} if the event does not
	 * occur (it is not scheduled).
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getRest()
	{
		if (scheduledEntry != null)
		{
			// Scheduled at 15 with current time 10 gives 5.
			return scheduledEntry.time - getEngine2().time();
		}

		return Double.POSITIVE_INFINITY;
	}

	/**
	 * Returns time remaining until the event occurrence, i.e. the difference between event's absolute occurrence time
	 * and the current simulation time. Returns {@code Double.POSITIVE_INFINITY} if the event does not
	 * occur (it is not scheduled). The result is converted to desired <code>timeUnits</code>.
	 */
	public double getRest(TimeUnits timeUnits)
	{
		return agent.toTimeUnits(getRest(), timeUnits);
	}

	/**
	 * Creates an event of the <code>agent</code> passed in.
	 */
	protected EventOriginator(Agent agent)
	{
		this.agent = agent;
	}

	/**
	 * Schedules the event to occur in delay time units.
	 * @param deltaTime - time from the current simulation time.
	 */
	protected void scheduleIn(double deltaTime)
	{
		// Current time 10 plus delay 2.5 schedules at 12.5.
		scheduleAt(getEngine2().time() + deltaTime);
	}

	/**
	 * Schedules the event to occur after the given delay.
	 * @param deltaTime - time from the current simulation time
	 * @param deltaTimeUnits - time units in which the delay is specified
	 */
	protected void scheduleIn(double deltaTime, TimeUnits deltaTimeUnits)
	{
		scheduleIn(getAgent().toModelTime(deltaTime, deltaTimeUnits));
	}

	/**
	 * Schedules the event to occur at <code>time</code>.
	 * @param time - absolute time in <code>timeUnits</code>.
	 * @param timeUnits - time units in which the time is specified
	 */
	protected void scheduleAt(double time, TimeUnits timeUnits)
	{
		scheduleAt(getAgent().toModelTime(time, timeUnits));
	}

	/**
	 * Returns this object's engine.
	 */
	Engine getEngine2()
	{
		return agent.getEngine();
	}

	/**
	 * Schedules the event to occur at a date specified as a Date parameter.
	 * @param date - desired date of the event occurrence.
	 */
	protected void scheduleAt(Date date)
	{
		scheduleAt(getEngine2().dateToTime(date));
	}

	/**
	 * Schedules this event to occur at the given absolute model time. Reports an error if the event is already
	 * scheduled or the time is in the past; does nothing for infinite time.
	 * @param time - absolute model time.
	 */
	protected void scheduleAt(double time)
	{
		// To reschedule, call unschedule first.
		if (scheduledEntry != null)
		{
			getEngine2().error(getFullName() + ErrorMessages.ALREADY_SCHEDULED);
		}

		// Infinite time means never: nothing is queued and isActive stays false.
		if (time == Double.POSITIVE_INFINITY)
		{
			return;
		}

		// The negated comparison also rejects NaN.
		if (!(time >= getEngine2().time()))
		{
			getEngine2().error(getFullName() + ErrorMessages.SCHEDULED_IN_PAST + (time - getEngine2().time()));
		}

		scheduledEntry = getEngine2().scheduleEvent(this, time);
	}

	/**
	 * Removes this event from the event queue. The event will not
	 * occur until it is scheduled again. <br>Does nothing if this event is already unscheduled.
	 * @deprecated Same as {@link #unschedule()}
	 */
	@Deprecated
	@MireMexInternalCodegenAPI
	public void cancel()
	{
		unschedule();
	}

	/**
	 * Removes this event from the event queue. The event will not
	 * occur until it is scheduled again. <br>Does nothing if this event is already unscheduled.
	 */
	protected final void unschedule()
	{
		EventNode eventNode;
		// The null test makes repeated calls harmless.
		if ((eventNode = scheduledEntry) != null)
		{
			getEngine2().recycleEventNode(eventNode);
			scheduledEntry = null;
		}
	}

	/**
	 * Executes the content of this event within the agent which owns it.
	 */
	@MireMexInternalAPI
	void execute()
	{
		// The queue has already removed this node, so the field is cleared first; the action can
		// then reschedule without the already-scheduled error.
		scheduledEntry = null;
		UtilitiesDatabase.logIfNeeded(this.agent, LoggingType.LOGGING_EVENTS, () -> LogEntryFactory.eventOccurredLogEntry(this));
	}

	@MireMexInternalAPI
	public boolean isLoggingToDB()
	{
		return getAgent().isLoggingToDB(this);
	}

	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Same as unschedule, but overridable, so subclasses can add their own cleanup.
		EventNode entry = scheduledEntry;
		if (entry != null)
		{
			getEngine2().recycleEventNode(entry);
			scheduledEntry = null;
		}
	}

	void setAgent(Agent agent)
	{
		this.agent = agent;
	}
}
