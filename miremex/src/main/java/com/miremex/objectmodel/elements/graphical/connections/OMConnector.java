/*
 * A graphical connector. It is an OMPoint polyline from a source to a target IConnectable, can
 * also be read as a container of child model elements, and has an auto-align flag. The point list,
 * the endpoints and the children are redeclared with concrete types taken from its several parent
 * interfaces, and the type is marked NotEngineClass.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;

public interface OMConnector extends NotEngineClass, IReadContainer, IPolylineModel<OMPoint>, OMAbstractGraphicalElement, IConnection {
  @Override
  Collection<? extends OMAbstractModelElement> getChildren();

  @Override
  OMPointList<OMPoint> getPointList();

  @Override
  void setPointList(OMPointList<OMPoint> value);

  @Override
  IConnectable getSource();

  @Override
  void setSource(IConnectable value);

  @Override
  IConnectable getTarget();

  @Override
  void setTarget(IConnectable value);

  boolean isAutoAlign();

  void setAutoAlign(boolean autoAlign);

}
