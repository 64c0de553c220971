/*
 * Two choices, sunday or monday, held by OMSchedule's first-day-of-week property.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

public enum FirstDayOfWeekEnum {

  sunday,
  monday
}
