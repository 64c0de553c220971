package com.miremex.objectmodel.elements.graphical.shapes;

/** Interface providing access to the properties of OMCanvas objects */
public interface OMCanvas extends OMAbstractCanvas {
  
}
