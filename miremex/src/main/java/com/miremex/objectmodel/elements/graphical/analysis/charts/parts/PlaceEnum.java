/*
 * Four compass sides, which OMLegend uses for its place property.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

public enum PlaceEnum {
  SOUTH,
  WEST,
  EAST,
  NORTH
}
