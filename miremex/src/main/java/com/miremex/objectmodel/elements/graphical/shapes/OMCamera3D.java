/*
 * A pure 3D camera shape oriented by X and Z rotations, each a float paired with a String code.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/** Interface providing access to the properties of OMCamera3D objects */
public interface OMCamera3D extends IPure3DElement, OMAbstract3DShape {
  
  float getRotationX();
  
  void setRotationX(float rotationX);
  
  String getRotationXCode();
  
  void setRotationXCode(String rotationXCode);
  
  float getRotationZ();
  
  void setRotationZ(float rotationZ);
  
  String getRotationZCode();
  
  void setRotationZCode(String rotationZCode);
  
}
