package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * Embedded agent that owns the timers of the downtime triggers of a pool's units (or of a piece
 * of equipment), so the timers live and die with the block.
 */
public class ScheduledTaskQueue_xjal extends Agent {

	private static final long serialVersionUID = 1L;

	public ScheduledTaskQueue_xjal() {
	}

	public ScheduledTaskQueue_xjal(Engine engine, Agent owner, AgentList<? extends ScheduledTaskQueue_xjal> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}
}
