package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

/**
 * A block that holds agents carried by a crane: it moves an agent's animation with the hook.
 */
interface CraneBlock {
  void updatePosition(Agent agent);
}
