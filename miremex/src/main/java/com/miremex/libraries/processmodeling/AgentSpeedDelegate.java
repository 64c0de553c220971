package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.SpeedUnits;

/** Gives the speed at which a block carries each agent, in place of the block's own speed. */
public interface AgentSpeedDelegate {

	double getSpeed(Agent agent, SpeedUnits units);
}
