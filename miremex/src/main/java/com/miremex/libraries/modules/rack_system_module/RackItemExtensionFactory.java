package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;

/**
 * Creates the {@link RackItemExtension} of an agent that a storage handles.
 */
class RackItemExtensionFactory extends AgentExtensionFactory<RackItemExtension> {

	private static final RackItemExtensionFactory INSTANCE = new RackItemExtensionFactory();

	/**
	 * Registers the factory with the engine; registering it again keeps the same factory.
	 */
	static void register() {
		if (AgentExtensionFactory.get(RackItemExtension.class) != INSTANCE)
			AgentExtensionFactory.register(RackItemExtension.class, INSTANCE);
	}

	@Override
	public RackItemExtension create(Agent agent) {
		return new RackItemExtension(agent);
	}
}
