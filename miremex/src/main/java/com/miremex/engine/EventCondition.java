package com.miremex.engine;

/**
 * Event that occurs when its condition becomes true while the event is monitoring it.
 */
public class EventCondition extends Event
{
	private static final long serialVersionUID = 3737896961293832573L;
	private boolean monitoring = false;

	/**
	 * Returns name of this object. It is the name of event that is assigned on canvas.
	 */
	@Override
	public String getName()
	{
		return getAgent().getNameOf(this);
	}

	/**
	 * Sets event occurrence time to infinity by unscheduling this event and disabling monitoring of its condition.
	 * The event will not occur until it gets started again by calling method {@link EventCondition#restart()}.
	 */
	@Override
	public void reset()
	{
		unschedule();
		monitoring = false;
		getAgent().getEngine().removeOriginator(this);
	}

	/**
	 * Starts or restarts this event by unscheduling this event and enabling monitoring of its condition.
	 */
	@Override
	public void restart()
	{
		unschedule();
		monitoring = true;
		getAgent().getEngine().addOriginator(this);
	}

	/**
	 * Indicates whether this event is currently monitoring its condition.
	 */
	public boolean isMonitoring()
	{
		return monitoring;
	}

	/**
	 * Constructs this event of its containing <code>agent</code>.
	 */
	public EventCondition(Agent agent)
	{
		super(agent);
	}

	/**
	 * Starts this event: enables monitoring and schedules it immediately if the condition is already true.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void start()
	{
		// Unlike restart, start tests the condition at once and fires at zero delay if it already
		// holds.
		unschedule();
		getAgent().getEngine().addOriginator(this);
		monitoring = true;
		if (getAgent().testConditionOf(this))
		{
			scheduleIn(0);
		}
	}

	/**
	 * Re-tests the condition while monitoring: schedules the event if it holds, unschedules it otherwise.
	 */
	public void onChange()
	{
		if (!monitoring)
		{
			return;
		}
		if (getAgent().testConditionOf(this))
		{
			if (!isActive())
			{
				// The isActive check avoids scheduleAt's already-scheduled error when the event is
				// already pending.
				scheduleIn(0);
			}
		}
		else
		{
			unschedule();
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

		Agent agent = getAgent();
		// The condition may have turned false since it was scheduled; monitoring then stays on.
		if (!agent.testConditionOf(this))
		{
			getAgent().nothingChanged();
			return;
		}

		// Cleared before the action so a restart inside the action can turn monitoring back on;
		// finally then keeps the originator registered.
		monitoring = false;
		try
		{
			agent.executeActionOf(this);
		}
		finally
		{
			if (!monitoring)
			{
				agent.getEngine().removeOriginator(this);
			}
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Also stops condition checks for a destroyed agent.
		getAgent().getEngine().removeOriginator(this);
	}
}
