package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Marks the shapes that exist only in 3D (cameras, lights).
 */
public interface IPure3DElement {
}
