package com.miremex.engine.markup;

/**
 * How a switch's tracks are paired into states at initialization.
 */
public enum RailwaySwitchType {
  /**
   * Every pair of connected tracks with an obtuse angle between them can be connected
   */
  RAILWAY_SWITCH_ALL_TO_ALL,
  /**
   * Four connected tracks, one of which (the switching track) can be switched between two different options of next
   * tracks
   */
  RAILWAY_SWITCH_SINGLE_SLIP,
  /**
   * Four connected tracks, each of which has two possible connections
   */
  RAILWAY_SWITCH_DOUBLE_SLIP
}
