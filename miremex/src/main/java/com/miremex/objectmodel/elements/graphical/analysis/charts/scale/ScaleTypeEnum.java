/*
 * Scale modes. AUTO_FROM_0 is marked @Deprecated, so the compiler warns wherever it is referenced.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.scale;

public enum ScaleTypeEnum {
  AUTO,
  @Deprecated
  AUTO_FROM_0,
  FIXED,
  HUNDRED_PERCENTS
}
