package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.util.ICopiable;

/** Interface providing access to the properties of OMCADLayer objects */
public interface OMCADLayer extends OMDataObject, ICopiable {
  
  /**
   * Layers can be copied through ICopiable, and each keeps its own name, visibility and color.
   */
  String getName();
  
  boolean isVisible();
  
  Integer getColor();
  
  void setColor(Integer color);
  
  void setVisible(boolean visible);
  
  void setName(String name);
  
}
