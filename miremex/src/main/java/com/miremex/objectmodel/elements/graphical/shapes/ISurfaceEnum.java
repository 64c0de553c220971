package com.miremex.objectmodel.elements.graphical.shapes;

/** Interface for enumeration of available types of surface */
public interface ISurfaceEnum {
  
}
