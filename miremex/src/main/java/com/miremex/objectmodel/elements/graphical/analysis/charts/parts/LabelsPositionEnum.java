/*
 * The values NONE, DEFAULT and OPPOSITE, which OMLabels uses for each axis separately.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

public enum LabelsPositionEnum {
  NONE,
  DEFAULT,
  OPPOSITE
}
