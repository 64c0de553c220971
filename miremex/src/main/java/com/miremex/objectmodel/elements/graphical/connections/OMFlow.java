/*
 * A flow connection that is also a formula variable. It runs as an OMPoint polyline from a source
 * to a target IConnectable, and it places a valve using an int index and a double position.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;

public interface OMFlow extends IPolylineModel<OMPoint>, IConnection, OMAbstractFormulaVariable {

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

  int getValveIndex();

  void setValveIndex(int value);

  double getValvePosition();

  void setValvePosition(double value);
}
