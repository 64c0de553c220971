package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;

/**
 * An object placed inside another one's space (a trolley on a bridge, a hook on a trolley): its
 * local points are transformed step by step into the space of the outermost object.
 */
interface INestedObject {
  Point transformToOuterSpace(Point point, Point result);

  /**
   * The nested object whose space holds this one; null for an object placed in a plain space.
   */
  default INestedObject getOuterSpace() {
    return null;
  }

  default boolean isOuterSpaceNestedObject() {
    return getOuterSpace() != null;
  }

  /**
   * Transforms the point into this object's outer space, then on through each enclosing nested
   * object. The result is written into result when it is given.
   */
  default Point transformToOutermostSpace(Point point, Point result) {
    Point p = transformToOuterSpace(point, result);
    for (INestedObject outer = getOuterSpace(); outer != null; outer = outer.getOuterSpace()) {
      p = outer.transformToOuterSpace(p, p);
    }
    return p;
  }
}
