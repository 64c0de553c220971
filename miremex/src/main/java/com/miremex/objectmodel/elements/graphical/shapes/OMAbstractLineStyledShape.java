/*
 * Base for shapes drawn with a styled outline. It combines line color, line material, line style
 * and line width. Color, style and width each pair a typed value with a String code counterpart.
 * The X and Y scale codes come from IScaledCode.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IScaledCode;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

/** Interface providing access to the properties of OMAbstractLineStyledShape objects */
public interface OMAbstractLineStyledShape extends ILineColorable, IScaledCode
  , ILineMaterialEnabled, OMAbstractShape {
  
  @Override
  Integer getLineColor();
  
  @Override
  void setLineColor(Integer lineColor);
  
  @Override
  String getLineColorCode();
  
  @Override
  void setLineColorCode(String lineColorCode);
  
  /**
   * The line material draws on the same MaterialEnum surfaces as other material-enabled elements.
   */
  @Override
  MaterialEnum getLineMaterial();
  
  @Override
  void setLineMaterial(MaterialEnum lineMaterial);
  
  /**
   * The style is an EnumLineStyle value and is held independently of its String code below.
   */
  EnumLineStyle getLineStyle();
  
  void setLineStyle(EnumLineStyle lineStyle);
  
  String getLineStyleCode();
  
  void setLineStyleCode(String lineStyleCode);
  
  double getLineWidth();
  
  void setLineWidth(double lineWidth);
  
  String getLineWidthCode();
  
  void setLineWidthCode(String lineWidthCode);
  
  @Override
  String getScaleXCode();
  
  @Override
  void setScaleXCode(String scaleXCode);
  
  @Override
  String getScaleYCode();
  
  @Override
  void setScaleYCode(String scaleYCode);
  
}
