package com.miremex.engine.markup;

/**
 * Positions for agents in markup items are either chosen randomly or computed according different algorithms, based on this choice mode.
 */
public enum PositionChoiceMode { 
  /** Positions are random */
  POSITION_CHOICE_RANDOM,
  /** Positions are arranged regular. For example, in polygonal areas they are distributed along a grid */
  POSITION_CHOICE_ARRANGED,
  /** Positions are generated using attractors */
  POSITION_CHOICE_BY_ATTRACTORS,
}
