/*
 * Three alignment constants in the order LEFT, CENTER, RIGHT, so LEFT has ordinal 0.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum AlignmentEnum {

  LEFT,
  CENTER,
  RIGHT
}
