package com.miremex.objectmodel.elements.geometry;

/**
 * Narrows the point list to elements that are two-dimensional points.
 */
public interface OMPointList2D<T extends OMPoint2D> extends OMPointList<T> {
}
