package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Marks the elements that are drawn in 3D.
 */
public interface IElement3D {
}
