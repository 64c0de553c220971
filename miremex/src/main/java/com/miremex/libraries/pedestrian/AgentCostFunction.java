package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;

/**
 * Set on the walls of an area whose access is controlled: the cost for a pedestrian to pass
 * them; 0 lets it through, anything more keeps it out.
 */
interface AgentCostFunction {

	double getAccessCost(Agent agent);
}
