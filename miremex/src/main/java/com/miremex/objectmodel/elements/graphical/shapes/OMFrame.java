/*
 * A resizable graphical element marked NotEngineClass, with only width and height of its own, and
 * unlike OMAbstractShape no position codes.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** Interface providing access to the properties of OMFrame objects */
public interface OMFrame extends NotEngineClass, IResizable, OMAbstractGraphicalElement {
  
  @Override
  double getHeight();
  
  @Override
  void setHeight(double height);
  
  @Override
  double getWidth();
  
  @Override
  void setWidth(double width);
  
}
