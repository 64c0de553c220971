/*
 * Week, calendar or timeUnits, held as an OMSchedule's representation type.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

public enum RepresentationTypeEnum {

  week,
  calendar,
  timeUnits
}
