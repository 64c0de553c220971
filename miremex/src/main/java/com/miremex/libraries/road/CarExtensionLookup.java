package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtensionFactory;

/**
 * Gives a car agent its {@link CarExtension}, made at the first request.
 */
final class CarExtensionLookup {
    static {
        AgentExtensionFactory.register(CarExtension.class, new AgentExtensionFactory<CarExtension>() {
            @Override
            public CarExtension create(Agent agent) {
                return new CarExtension(agent);
            }
        });
    }

    private CarExtensionLookup() {
    }

    static CarExtension getExtension(Agent agent) {
        return agent.ext(CarExtension.class);
    }
}
