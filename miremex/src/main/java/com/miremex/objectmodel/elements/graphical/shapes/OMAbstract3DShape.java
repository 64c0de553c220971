/*
 * A shape that is also IShape3D, and redeclares the double Z coordinate and its String Z code.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public interface OMAbstract3DShape extends IShape3D, OMAbstractShape {

  @Override
  double getZ();

  @Override
  void setZ(double z);

  @Override
  String getZCode();

  @Override
  void setZCode(String zCode);
}
