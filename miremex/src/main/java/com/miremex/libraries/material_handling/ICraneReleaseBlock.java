package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Crane;

/**
 * A block releasing cranes: it tells whether a released crane returns to its home location.
 */
interface ICraneReleaseBlock<T extends Agent> {
  boolean isReturnNeeded(Crane crane);
}
