/*
 * Base for rectangular drawing areas: a shape that can also be resized and rotated. Width and
 * height are doubles, and rotation is a float.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/** Interface providing access to the properties of OMAbstractCanvas objects */
public interface OMAbstractCanvas extends IResizable, IRotatable, OMAbstractShape {
  
  @Override
  double getHeight();
  
  @Override
  void setHeight(double height);
  
  /**
   * Rotation is declared as a float, while width and height use double precision.
   */
  @Override
  float getRotation();
  
  @Override
  void setRotation(float rotation);
  
  @Override
  double getWidth();
  
  @Override
  void setWidth(double width);
  
}
