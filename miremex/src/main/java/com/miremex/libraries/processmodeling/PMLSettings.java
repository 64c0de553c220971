package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.markup.PalletRack;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the Process Modeling Library for one model: it holds the storage of each pallet
 * rack, which the rack asks for by reflection when it is first used
 * ({@link #getSettings_xjal(Agent)}, {@link #getPalletRackDescriptor_xjal(PalletRack)}). A model may hold
 * it as an embedded object; created, it is its model's settings.
 */
public class PMLSettings extends Agent {

	private static final long serialVersionUID = 1L;

	private final Map<PalletRack, RackDescriptor_xjal> racks = new HashMap<>();

	public PMLSettings() {
	}

	public PMLSettings(Engine engine, Agent owner, AgentList<? extends PMLSettings> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		getRootAgent().ext(ExtRootModelAgent.class).setCustomObject(PMLSettings.class, this);
	}

	/** The settings of the model of the agent, made on first use and kept by its root. */
	public static PMLSettings getSettings_xjal(Agent agent) {
		return agent.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject(PMLSettings.class, PMLSettings::new);
	}

	/** The storage of the rack, made and connected to the rack on first use. */
	public RackDescriptor_xjal getPalletRackDescriptor_xjal(PalletRack rack) {
		return racks.computeIfAbsent(rack, r -> {
			RackDescriptor_xjal descriptor = new RackDescriptor_xjal(r);
			r.setConnectedSystem_xjal(descriptor);
			return descriptor;
		});
	}
}
