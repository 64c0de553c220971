package com.miremex.engine;

/**
 * Instance of this class is an event which occurs at a given rate: the intervals between occurrences are
 * exponentially distributed with the rate evaluated by the parent agent. The rate is evaluated when the event starts,
 * after each occurrence and on {@link #onChange()}.
 */
public class EventRate extends Event
{
	private static final long serialVersionUID = -2986351354475002611L;

	// Current rate of event occurrence
	private double rate = -1.0;

	/**
	 * Returns name of this object. It is the name of event that is assigned on canvas.
	 */
	@Override
	public String getName()
	{
		return getAgent().getNameOf(this);
	}

	/**
	 * Sets event occurrence time to infinity by unscheduling this event ({@link #unschedule()}).<br>
	 * The occurrence rate is reset to -1 thus new occurrence time will not be generated until {@link #restart()} is called.
	 */
	@Override
	public void reset()
	{
		unschedule();
		rate = -1.0;
	}

	/**
	 * Starts or re-starts the scheduling of events with the rate returned by {@link Agent#evaluateRateOf(EventRate)}.
	 * @see #onChange()
	 */
	@Override
	public void restart()
	{
		unschedule();
		// Negative rates are clamped to 0; a zero rate stays unscheduled, but onChange can still
		// start it later.
		rate = Math.max(0, getAgent().evaluateRateOf(this));
		if (rate > 0.0)
		{
			// The interval is exponential with mean 1/rate; rate 2 gives a mean of 0.5.
			scheduleIn(getAgent().exponential(rate));
		}
	}

	/**
	 * Constructs a rate event of its containing <code>agent</code>.
	 */
	public EventRate(Agent agent)
	{
		super(agent);
	}

	/**
	 * Starts this event.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void start()
	{
		rate = Math.max(0, getAgent().evaluateRateOf(this));
		if (rate > 0.0)
		{
			scheduleIn(getAgent().exponential(rate));
		}
	}

	/**
	 * Re-evaluates the rate and reschedules this event if the rate has changed. Does nothing
	 * if the event is reset, if the rate is unchanged or if the event is currently being executed.
	 */
	public void onChange()
	{
		if (rate < 0.0)
		{
			return;
		}

		// Prevent restart of the event inside its own execute
		if (getAgent().getEngine().getCurrentOriginator() == this)
		{
			return;
		}

		double newRate = Math.max(0, getAgent().evaluateRateOf(this));
		// Exact comparison; with an unchanged rate, the pending occurrence keeps its time.
		if (newRate == rate)
		{
			return;
		}

		if (newRate == 0.0)
		{
			unschedule();
			rate = newRate;
		}
		else
		{
			unschedule();

			rate = newRate;
			scheduleIn(getAgent().exponential(rate));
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

		try
		{
			getAgent().executeActionOf(this);
		}
		finally
		{
			// If the action called reset, rate is -1 and no new occurrence is scheduled.
			if (rate > 0.0)
			{
				rate = Math.max(0, getAgent().evaluateRateOf(this));
				if (rate > 0.0)
				{
					scheduleIn(getAgent().exponential(rate));
				}
			}
		}
	}
}
