package com.miremex.objectmodel.elements.graphical.shapes;

/** Predefined types of light for 3D elements in the model */
public enum LightPredefinedTypeEnum {

  STREET_LIGHT,
  CAR_HEADLIGHT,
  DAYLIGHT,
  MOONLIGHT,
  /**
   * CUSTOM is the only value that is not a named preset.
   */
  CUSTOM;
}
