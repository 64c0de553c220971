package com.miremex.engine.markup;

/**
 * Types of service element being line
 */
public enum ServiceWLineType {

  /**
   * Units are points
   */
  SERVICE_TYPE_POINT,

  /**
   * Units are segments
   */
  SERVICE_TYPE_LINEAR
}
