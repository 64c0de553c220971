package com.miremex.engine;

import com.miremex.engine.internal.OwnerRestorable;

/**
 * Instance of this abstract class is a descriptor of a regular event which can occur during a simulation.
 */
public abstract class Event extends EventOriginator implements OwnerRestorable
{
	private static final long serialVersionUID = -1520506063614898539L;

	/**
	 * Starts or re-starts this event.
	 */
	public abstract void restart();

	/**
	 * Sets event occurrence time to infinity by unscheduling this event.<br> The event will not occur until it gets
	 * scheduled again.
	 */
	public abstract void reset();

	/**
	 * Subclasses define start, restart and reset; the agent given here can later be replaced
	 * through restoreOwner.
	 */
	protected Event(Agent agent)
	{
		super(agent);
	};

	/**
	 * Starts the event.
	 */
	@MireMexInternalCodegenAPI
	public abstract void start();

	/**
	 * Restores the parent agent of this object.
	 * @param object - new value of the parent; ignored unless it is an {@link Agent} instance.
	 */
	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object object)
	{
		// Null and non-agent values leave the current agent unchanged.
		if (object instanceof Agent) setAgent((Agent) object);
	}
}
