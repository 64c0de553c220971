package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.AgentExtensionImpl;
import com.miremex.engine.MireMexCustomSerialization;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A transporter's requests to enter paths and nodes, and the node entries that traffic control
 * has let through. A node entry once let through stays so until it is removed, so the block that
 * waits for it does not see it taken back.
 */
class Optimizer extends AgentExtensionImpl {

	private static final long serialVersionUID = 1L;

	static {
		AgentExtensionFactory.register(Optimizer.class, new AgentExtensionFactory<Optimizer>() {
			@Override
			public Optimizer create(Agent agent) {
				return new Optimizer(agent);
			}
		});
	}

	@MireMexCustomSerialization
	private transient Set<AgentPathEntry> entries = new LinkedHashSet<>();
	@MireMexCustomSerialization
	private transient Set<Listener> grants = new LinkedHashSet<>();

	Optimizer(Agent agent) {
		super(agent);
	}

	/**
	 * The agent's requests, attached on first request.
	 */
	static Optimizer of(Agent agent) {
		return agent.ext(Optimizer.class);
	}

	void add(AgentPathEntry entry) {
		entries.add(entry);
	}

	/**
	 * Drops the request and what was granted to it.
	 */
	void remove(Object request) {
		entries.remove(request);
		if (grants.remove(request)) {
			getTrafficControl().onNodeEnterEnd((Listener) request);
		}
	}

	/**
	 * Whether the agent may enter the path of the request now; asked again whenever the path
	 * changes, as the path controller checks once more when the agent enters.
	 */
	boolean canEnter(AgentPathEntry entry) {
		return entries.contains(entry) && getTrafficControl().canEnterPath(entry);
	}

	/**
	 * Whether the agent may enter the node of the request now.
	 */
	boolean isGranted(Listener listener) {
		if (!grants.contains(listener) && getTrafficControl().canEnterNode(listener)) {
			grants.add(listener);
			getTrafficControl().onNodeEnterStart(listener);
		}
		return grants.contains(listener);
	}

	private TransporterTrafficControl getTrafficControl() {
		return TransporterExtension.ext(getAgent()).getFleet().getSettings().getTrafficControl();
	}

	@Override
	public String toString() {
		return "entries=" + entries + ", grants=" + grants;
	}
}
