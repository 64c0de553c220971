/*
 * Chooses between intervals and exactTimes as an OMSchedule's representation mode.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

public enum RepresentationModeEnum {

  intervals,
  exactTimes
}
