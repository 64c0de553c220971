package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;

/** Interface of an object that may be the starting point of route / flow */
public interface IRouteFrom {

  OMPoint2D getLocation();

  /**
   * A route start gives both a plain location and a GIS node.
   */
  IConnectableGISNode getNode();
}
