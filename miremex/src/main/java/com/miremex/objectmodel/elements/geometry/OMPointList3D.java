/*
 * Narrows the point list further to three-dimensional point elements.
 */
package com.miremex.objectmodel.elements.geometry;

public interface OMPointList3D<T extends OMPoint3D> extends OMPointList2D<T> {
}
