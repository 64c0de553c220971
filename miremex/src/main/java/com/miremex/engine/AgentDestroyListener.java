package com.miremex.engine;

import java.io.Serializable;

/** Internal listener for agent destruction event */
@MireMexInternalAPI
public interface AgentDestroyListener extends Serializable {

    /** Called when the agent is destroyed */
    void onDestroy(Agent agent);
}
