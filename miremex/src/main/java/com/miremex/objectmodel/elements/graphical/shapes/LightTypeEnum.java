package com.miremex.objectmodel.elements.graphical.shapes;

/** Types of light for 3D elements in the model */
public enum LightTypeEnum {

  /**
   * These names are lower case, and name() returns them as written.
   */
  ambient,
  directional,
  point,
  spot;
}
