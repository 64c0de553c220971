/*
 * Days or weeks, the unit for OMSchedule's long repeat time.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

public enum RepeatTimeIntervalEnum {

  days,
  weeks
}
