package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.descriptors.IAreaDataSource;
import com.miremex.libraries.modules.level_system.RestrictedAreaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The transporters in a restricted area of a level: the area counts them through this data source
 * (for its capacity and its agent lists), and each transporter's {@link AgentRemovalInfo} learns
 * which areas it waits for, is in, or has reserved.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class AreaNodeState implements IAreaDataSource, Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient AreaNode area;
	@MireMexCustomSerialization
	private final transient Set<Agent> agents = new LinkedHashSet<>();

	AreaNodeState(LevelSystem levelSystem, RestrictedAreaData data) {
		this.area = data.getAreaNode();
		area.addAreaDataSource(this);
	}

	/** The transporter enters the area: the area admits it. */
	void addAgent(Agent agent) {
		if (!agents.contains(agent)) {
			area.addAgent(agent);
		}
	}

	/** The transporter leaves the area. */
	void removeAgent(Agent agent) {
		if (agents.contains(agent)) {
			area.removeAgent(agent);
		}
	}

	/** The transporter's current movement leads into the area: it is reserved for the transporter. */
	void reserveAgent(Agent agent) {
		AgentRemovalInfo.of(agent).onPlanned(area, true);
	}

	void releaseAgent(Agent agent) {
		AgentRemovalInfo.of(agent).onPlanned(area, false);
	}

	@Override
	public Collection<Agent> getAllAgents() {
		return Collections.unmodifiableCollection(agents);
	}

	@Override
	public int size() {
		return agents.size();
	}

	@Override
	public boolean contains(Agent agent) {
		return agents.contains(agent);
	}

	@Override
	public Collection<Agent> getTransporters() {
		return new ArrayList<>(agents);
	}

	@Override
	public int getNumberOfTransporters() {
		return agents.size();
	}

	@Override
	public void onReadyToEnter(Agent agent) {
		AgentRemovalInfo.of(agent).onWaiting(area, true);
	}

	@Override
	public void onCancelReadyToEnter(Agent agent) {
		AgentRemovalInfo.of(agent).onWaiting(area, false);
	}

	@Override
	public void onEnter(Agent agent) {
		agents.add(agent);
		AgentRemovalInfo.of(agent).onInside(area, true);
	}

	@Override
	public void onExit(Agent agent) {
		agents.remove(agent);
		AgentRemovalInfo.of(agent).onInside(area, false);
	}
}
