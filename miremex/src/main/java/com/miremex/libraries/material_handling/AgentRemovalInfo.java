package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.AgentExtensionImpl;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.AreaNode;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The restricted areas an agent is bound to, which must let it go when it leaves its level or
 * stops: those it waits to enter, those it is in, and those its current movement is about to enter.
 */
@SuppressWarnings("rawtypes")
class AgentRemovalInfo extends AgentExtensionImpl {

	private static final long serialVersionUID = 1L;

	static {
		AgentExtensionFactory.register(AgentRemovalInfo.class, new AgentExtensionFactory<AgentRemovalInfo>() {
			@Override
			public AgentRemovalInfo create(Agent agent) {
				return new AgentRemovalInfo(agent);
			}
		});
	}

	@MireMexCustomSerialization
	private final transient Set<AreaNode> waiting = new LinkedHashSet<>();
	@MireMexCustomSerialization
	private final transient Set<AreaNode> occupied = new LinkedHashSet<>();
	@MireMexCustomSerialization
	private final transient Set<AreaNode> planned = new LinkedHashSet<>();

	AgentRemovalInfo(Agent agent) {
		super(agent);
	}

	/** The agent's info, attached on first request. */
	static AgentRemovalInfo of(Agent agent) {
		return agent.ext(AgentRemovalInfo.class);
	}

	/** The agent's info, or null if no area has seen the agent. */
	static AgentRemovalInfo find(Agent agent) {
		return agent.tryExt(AgentRemovalInfo.class);
	}

	/** The areas the agent waits to enter, from the moment it asks until it is let in or withdraws. */
	Collection<AreaNode> getAreaNodes() {
		return waiting;
	}

	/** The areas the agent is in. */
	Collection<AreaNode> getOccupiedNodes() {
		return occupied;
	}

	/** The areas reserved for the agent's current movement, which it has not entered yet. */
	Collection<AreaNode> getPlannedNodes() {
		return planned;
	}

	void onWaiting(AreaNode area, boolean waits) {
		if (waits) {
			waiting.add(area);
		} else {
			waiting.remove(area);
		}
	}

	void onInside(AreaNode area, boolean inside) {
		if (inside) {
			occupied.add(area);
			planned.remove(area);
		} else {
			occupied.remove(area);
		}
	}

	void onPlanned(AreaNode area, boolean planned) {
		if (planned) {
			this.planned.add(area);
		} else {
			this.planned.remove(area);
		}
	}

	/** The agent's trip is over: no area stays reserved for it. */
	void finish() {
		planned.clear();
	}

	@Override
	public String toString() {
		return "AgentRemovalInfo {waiting=" + waiting + ", occupied=" + occupied + ", planned=" + planned + "}";
	}
}
