/*
 * An image shape backed by a CAD file resource, with per-layer color and visibility, fill color,
 * color inversion and an antialiasing flag. The file is set through a resource reference, while
 * the resource and both file names are read-only.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.List;

public interface OMCADDrawing extends IFillableStatic, OMAbstractImage {

  /**
   * Both name getters have no setters, so they can change only through setResourceReference.
   */
  String getAbsoluteFileName();

  String getFileName();

  @Override
  Integer getFillColor();

  @Override
  void setFillColor(Integer fillColor);

  boolean isInvertDefaultColors();

  void setInvertDefaultColors(boolean invertDefaultColors);

  /**
   * Each OMCADLayer holds its own name, visibility flag and nullable Integer color.
   */
  List<OMCADLayer> getLayers();

  void setLayers(List<OMCADLayer> layers);

  OMResource getResource();

  OMResourceReference getResourceReference();

  void setResourceReference(OMResourceReference resourceRef);

  boolean isUseAntialiasing();

  void setUseAntialiasing(boolean useAntialiasing);
}
