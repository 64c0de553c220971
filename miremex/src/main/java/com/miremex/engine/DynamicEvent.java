package com.miremex.engine;

/**
 * {@link EventOriginator} that can be created dynamically during the simulation.
 */
public class DynamicEvent extends EventOriginator implements AgentDestroyListener
{
	private static final long serialVersionUID = 9009157400532931438L;

	/**
	 * Returns name of this object. It is the name of class for a DynamicEvent.
	 */
	@Override
	public String getName()
	{
		// Every instance of a class reports the same name.
		return getClass().getSimpleName();
	}

	/**
	 * Sets event occurrence time to infinity by unscheduling this event.<br>
	 * The event will not occur until it gets scheduled again.
	 */
	public void reset()
	{
		unschedule();
		// Also detaches from the agent, so destroying the agent no longer touches this event.
		getAgent().removeDestroyListener(this);
	}

	/**
	 * Constructs and starts this event.
	 * @param delay - time until the event occurrence, relative to the model time when this event is started
	 */
	public DynamicEvent(Agent agent, double delay)
	{
		this(agent, delay, false);
	}

	/**
	 * Constructs and starts this event.
	 * @param delay - time until the event occurrence, relative to the model time when this event is started
	 * @param timeUnits - time units in which the delay is specified
	 */
	public DynamicEvent(Agent agent, double delay, TimeUnits timeUnits)
	{
		this(agent, delay, timeUnits, false);
	}

	/**
	 * Constructs and starts this event.
	 * @param delayOrAbsolutePosition positive time delay (if isAbsolute = false) or an absolute position in simulation
	 *        time (if isAbsolute = true) when the event must be scheduled.
	 * @param isAbsolute true if delayOrAbsolutePosition parameter is an absolute time instead of a positive time delay.
	 */
	public DynamicEvent(Agent agent, double delayOrAbsolutePosition, boolean isAbsolute)
	{
		super(agent);
		if (isAbsolute)
		{
			scheduleAt(delayOrAbsolutePosition);
		}
		else
		{
			scheduleIn(delayOrAbsolutePosition);
		}
		// Scheduling at infinite time leaves the event inactive; the destroy listener is
		// registered only when an entry was queued.
		if (isActive())
		{
			getAgent().addDestroyListener(this);
		}
	}

	/**
	 * Constructs and starts this event.
	 * @param delayOrAbsolutePosition positive time delay (if isAbsolute = false) or an absolute position in simulation
	 *        time (if isAbsolute = true) when the event must be scheduled
	 * @param timeUnits the units of delayOrAbsolutePosition parameter
	 * @param isAbsolute true if delayOrAbsolutePosition parameter is an absolute time instead of a positive time delay.
	 */
	public DynamicEvent(Agent agent, double delayOrAbsolutePosition, TimeUnits timeUnits, boolean isAbsolute)
	{
		super(agent);
		if (isAbsolute)
		{
			scheduleAt(delayOrAbsolutePosition, timeUnits);
		}
		else
		{
			scheduleIn(delayOrAbsolutePosition, timeUnits);
		}
		if (isActive())
		{
			getAgent().addDestroyListener(this);
		}
	}

	/**
	 * Executes the content of this event within the agent, which
	 * owns it.
	 */
	@Override
	@MireMexInternalAPI
	public void execute()
	{
		super.execute();
		// After firing, the event is no longer queued, so the agent need not notify it on destroy.
		getAgent().removeDestroyListener(this);
	}

	@MireMexInternalAPI
	@Override
	public void onDestroy(Agent parent)
	{
		// Agent destruction drops this event's queue entry.
		onDestroy();
	}
}
