/*
 * Keeps, on each agent it extends, the conveyor entry requests not admitted yet. A static block
 * registers the factory that builds the tracker for an agent, of() fetches it through the agent's
 * extensions, and add and remove keep the pending list.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.AgentExtensionImpl;
import com.miremex.engine.MireMexCustomSerialization;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests of an agent to enter a conveyor that the conveyor has not admitted yet.
 */
class ItemTracker extends AgentExtensionImpl {

	private static final long serialVersionUID = 1L;

	static {
		AgentExtensionFactory.register(ItemTracker.class, new AgentExtensionFactory<ItemTracker>() {
			@Override
			public ItemTracker create(Agent agent) {
				return new ItemTracker(agent);
			}
		});
	}

	/**
	 * Transient, so plain Java serialization leaves the list out.
	 */
	@MireMexCustomSerialization
	private final transient List<ConveyorItemBase> requests = new ArrayList<>();

	ItemTracker(Agent agent) {
		super(agent);
	}

	static ItemTracker of(Agent agent) {
		return agent.ext(ItemTracker.class);
	}

	void add(ConveyorItemBase request) {
		requests.add(request);
	}

	void remove(ConveyorItemBase request) {
		// List.remove drops only the first equal entry and does nothing when the request is
		// absent.
		requests.remove(request);
	}

	@Override
	public String toString() {
		return requests.toString();
	}
}
