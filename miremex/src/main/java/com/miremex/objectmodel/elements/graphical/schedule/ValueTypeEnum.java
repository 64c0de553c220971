/*
 * Value kinds onOff, integer and double_, which can be chosen for an OMSchedule.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

public enum ValueTypeEnum {

  onOff,
  integer,
  double_
}
