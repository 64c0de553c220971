package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;

/**
 * Prepares the library once, before its first block is made: agents get their pedestrian state,
 * a {@link PedExtension}, at its first request.
 */
final class PedLibraryInitializer {

	private static boolean initialized;

	private PedLibraryInitializer() {
	}

	static synchronized void initialize() {
		if (initialized)
			return;
		initialized = true;
		AgentExtensionFactory.register(PedExtension.class, new AgentExtensionFactory<PedExtension>() {
			@Override
			public PedExtension create(Agent agent) {
				return new PedExtension(agent);
			}
		});
		AgentExtensionFactory.register(RestrictedAreasExt.class, new AgentExtensionFactory<RestrictedAreasExt>() {
			@Override
			public RestrictedAreasExt create(Agent agent) {
				return new RestrictedAreasExt(agent);
			}
		});
	}
}
