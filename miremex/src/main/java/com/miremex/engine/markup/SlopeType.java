package com.miremex.engine.markup;

/**
 * Types of the slope
 */
public enum SlopeType {

  /**
   * Slope is set by horizontal and vertical movement angle
   */
  SLOPE_TYPE_ANGLE,

  /**
   * Slope is set by line with 3d vector and 2d point
   */
  SLOPE_TYPE_LINE

}
