/*
 * Position watcher for agents: each value is the agent's world position, computed through the
 * context's matrix cache.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.PositionAndScale;

class AgentPositionWatcher<A extends Agent> extends AbstractPositionWatcher {
    public AgentPositionWatcher(UsdContext context) {
        super(context.getCache());
    }

    protected PositionAndScale position(A obj) {
        return getAgentPosition(obj);
    }

    @Override
    protected PositionAndScale getPosition(Object obj) {
        // The raw superclass passes Object; the unchecked cast fails for a non-Agent argument.
        return position((A) obj);
    }
}
