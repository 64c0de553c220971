/*
 * A graphical link between a source and a target IConnectable. It is styled by a nullable color,
 * an int line width, a height and a direction point, and it has a delay flag and a nullable
 * Character polarity set at a float position. Unlike OMConnector and OMFlow, it declares no point
 * list of its own.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

public interface OMLink extends NotEngineClass, OMAbstractGraphicalElement, IConnection {

  Integer getColor();

  void setColor(Integer value);

  boolean isDelay();

  void setDelay(boolean value);

  OMPoint getDirection();

  void setDirection(OMPoint value);

  double getHeight();

  void setHeight(double value);

  int getLineWidth();

  void setLineWidth(int value);

  Character getPolarity();

  void setPolarity(Character value);

  float getPolarityPosition();

  void setPolarityPosition(float value);

  @Override
  IConnectable getSource();

  @Override
  void setSource(IConnectable value);

  @Override
  IConnectable getTarget();

  @Override
  void setTarget(IConnectable value);
}
