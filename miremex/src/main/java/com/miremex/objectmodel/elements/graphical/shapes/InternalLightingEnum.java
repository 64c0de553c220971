package com.miremex.objectmodel.elements.graphical.shapes;

/** Values of the type of shape internal lighting */
public enum InternalLightingEnum {
  
  /**
   * Reordering these three states would change their ordinal values.
   */
  OFF,
  INSIDE,
  GLOBAL;
}
