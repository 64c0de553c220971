/*
 * Base for image-like shapes, built on a canvas, that add String code counterparts for width,
 * height and the X and Y scales, plus an original-size flag. It is also IGeneratable and exposes
 * rotation code through IRotationCode.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.IGeneratable;
import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.graphical.IScaledCode;
import com.miremex.objectmodel.elements.graphical.ISizeCode;

public interface OMAbstractImage extends IGeneratable, IRotationCode, IScaledCode, ISizeCode
  , OMAbstractCanvas {

  @Override
  String getHeightCode();

  @Override
  void setHeightCode(String heightCode);

  /**
   * The flag is stored beside the explicit width and height codes, and this interface does not
   * link the two.
   */
  boolean isOriginalSize();

  void setOriginalSize(boolean originalSize);

  @Override
  String getScaleXCode();

  @Override
  void setScaleXCode(String scaleXCode);

  @Override
  String getScaleYCode();

  @Override
  void setScaleYCode(String scaleYCode);

  @Override
  String getWidthCode();

  @Override
  void setWidthCode(String widthCode);
}
