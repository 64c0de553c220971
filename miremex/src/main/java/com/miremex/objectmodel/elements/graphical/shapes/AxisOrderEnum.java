package com.miremex.objectmodel.elements.graphical.shapes;

/** Order of axis rotation */
public enum AxisOrderEnum {

  /**
   * The letters give the order of the rotation axes, as the type comment says.
   */
  YZX_AXIS_ORDER,
  XYZ_AXIS_ORDER,
  ZXY_AXIS_ORDER;
}
