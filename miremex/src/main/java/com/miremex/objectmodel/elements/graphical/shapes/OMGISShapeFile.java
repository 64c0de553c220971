/*
 * A GIS shape file element built from two resources, a shape file and a DBF file, each set through
 * a resource reference. Each file has a read-only resource and file name. Bounds, fill and line
 * colors, visibility and a name column index are stored alongside.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/** Interface providing access to the properties of OMGISShapeFile objects */
public interface OMGISShapeFile extends NotEngineClass, OMAbstractModelElement {
  
  /**
   * Bounds are a raw double array whose length this interface does not fix.
   */
  double[] getBounds();
  
  void setBounds(double[] bounds);
  
  String getDbfFileName();
  
  OMResource getDbfResource();
  
  OMResourceReference getDbfResourceRef();
  
  void setDbfResourceRef(OMResourceReference dbfResourceRef);
  
  Integer getFillColor();
  
  void setFillColor(Integer fillColor);
  
  Integer getLineColor();
  
  void setLineColor(Integer lineColor);
  
  /**
   * The index is a plain int, and no range is enforced here.
   */
  int getNameColumnIndex();
  
  void setNameColumnIndex(int nameColumnIndex);
  
  String getShapeFileName();
  
  OMResource getShapeResource();
  
  OMResourceReference getShapeResourceRef();
  
  void setShapeResourceRef(OMResourceReference shapeResourceRef);
  
  boolean isVisible();
  
  void setVisible(boolean visible);
  
}
