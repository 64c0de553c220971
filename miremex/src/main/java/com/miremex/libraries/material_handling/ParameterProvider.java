package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Crane;

/**
 * The block that holds a crane's current agent, asked by the crane controller where the hook goes
 * with the agent and whether the crane returns home once the agent is released.
 */
public interface ParameterProvider<T extends Agent> {
  Point getHookDestinationPoint(T agent);

  boolean isReturnNeeded(Crane crane);
}
