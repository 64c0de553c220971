package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Crane;

/**
 * A crane block that tells the crane, per agent, where the hook goes, at which safe height it
 * travels and whether the movement takes a given time instead of the crane's speeds.
 */
interface AgentBlock<T extends Agent> {
  Point getHookDestinationPoint(T agent);

  double getSafeHeight(Crane crane);

  boolean isMovementTimeMode();

  double getMovementTime(T agent);
}
