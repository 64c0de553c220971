/*
 * A container shape whose children are animation layer elements and are kept in order through
 * IOrderableContainer. As an OMAbstractShape it can itself belong to another OMGroup, so groups
 * nest. It carries one float rotation plus X and Y rotation codes, X, Y and Z scale codes, a Z
 * coordinate and its code, and draw code. It is also IReferencable and exposes a selection
 * rectangle.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IScaled3DCode;
import com.miremex.objectmodel.elements.graphical.IXYZRotationCode;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.references.IReferencable;

import java.util.Collection;
import java.util.List;

/** Interface providing access to the properties of OMGroup objects */
public interface OMGroup extends IOrderableContainer, IRotatable, IScaled3DCode
  , IXYZRotationCode, IShape3D, OMAbstractShape, IReferencable {
  
  /**
   * This returns an ordered List, while getChildren returns the same element type as a Collection.
   */
  @Override
  List<OMAbstractAnimationLayerElement> getAnimationLayerElements();
  
  /**
   * This per-kind list is deprecated, as are getControls and getShapes, and the general
   * OMAbstractAnimationLayerElement getters cover the children's common type.
   */
  @Deprecated
  List<OMAbstractChart> getCharts();
  
  @Override
  Collection<OMAbstractAnimationLayerElement> getChildren();
  
  @Deprecated
  List<OMControl> getControls();
  
  /**
   * Draw code is a String separate from the on-click code inherited from OMAbstractShape.
   */
  String getOnDrawCode();
  
  void setOnDrawCode(String onDrawCode);
  
  @Override
  float getRotation();
  
  @Override
  void setRotation(float rotation);
  
  @Override
  String getRotationCode();
  
  @Override
  void setRotationCode(String rotationCode);
  
  @Override
  String getRotationXCode();
  
  @Override
  void setRotationXCode(String rotationXCode);
  
  @Override
  String getRotationYCode();
  
  @Override
  void setRotationYCode(String rotationYCode);
  
  @Override
  String getScaleXCode();
  
  @Override
  void setScaleXCode(String scaleXCode);
  
  @Override
  String getScaleYCode();
  
  @Override
  void setScaleYCode(String scaleYCode);
  
  @Override
  String getScaleZCode();
  
  @Override
  void setScaleZCode(String scaleZCode);
  
  /**
   * @exclude rectangle of selection area visible when element is selected in model
   */
  com.miremex.objectmodel.elements.geometry.OMRectangle getSelectionArea();
  
  @Deprecated
  List<OMAbstractShape> getShapes();
  
  /**
   * Z comes from IShape3D, which lets a group be placed in depth like other 3D-capable shapes.
   */
  @Override
  double getZ();
  
  @Override
  void setZ(double z);
  
  @Override
  String getZCode();
  
  @Override
  void setZCode(String zCode);
  
}
