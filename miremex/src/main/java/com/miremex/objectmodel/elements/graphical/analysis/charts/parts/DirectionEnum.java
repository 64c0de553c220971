/*
 * Four directions, held by OMBars as its direction property.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

public enum DirectionEnum {
  UP,
  RIGHT,
  DOWN,
  LEFT
}
