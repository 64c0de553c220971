/*
 * An image shape that is also IShape3D. It holds a list of image resource references together with
 * a String index expression, and adds Z and its code.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;

import java.util.List;

public interface OMImage extends IShape3D, OMAbstractImage {

  String getImageIndexExpression();

  void setImageIndexExpression(String imageIndexExpression);

  /**
   * The references are exposed as a List, so they keep their order, and a whole list can be
   * replaced through the setter.
   */
  List<OMResourceReference> getImageResourceRefs();

  void setImageResourceRefs(List<OMResourceReference> imageResourceRefs);

  @Override
  double getZ();

  @Override
  void setZ(double z);

  @Override
  String getZCode();

  @Override
  void setZCode(String zCode);
}
