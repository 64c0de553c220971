/*
 * Pairs a nullable Integer color with a String color code, each with its own getter and setter.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public interface IColorable {

  Integer getColor();

  void setColor(Integer color);

  String getColorCode();

  void setColorCode(String colorCode);
}
