package com.miremex.util.generic;

/**
 * How far the agent type of a generic parameter node is known.
 */
enum ResolutionState {
  /** Nothing is known yet. */
  UNRESOLVED,
  /** Taken over from a node it depends on. */
  INFERRED,
  /** Given by the object itself: an explicit substitute, a typeIn parameter or the default. */
  RESOLVED
}
