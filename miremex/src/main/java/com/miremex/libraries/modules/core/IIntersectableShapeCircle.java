/*
 * A circle primitive that passes pairwise intersection to its intersector, chosen by the other
 * shape's type; for a box, the box goes first, so one checkObbCircle method serves both argument
 * orders.
 */
package com.miremex.libraries.modules.core;

/**
 * Interface of circles
 */
public interface IIntersectableShapeCircle extends IIntersectableShapePrimitive {

    double getRadius();

    @Override
    default boolean intersectPrimitive(IIntersectableShapePrimitive b) {
        if (b instanceof IIntersectableShapeObb) {
            return getIntersector().checkObbCircle((IIntersectableShapeObb)b, this);
        } else if (b instanceof IIntersectableShapeCircle) {
            return getIntersector().checkCircleCircle(this, (IIntersectableShapeCircle)b);
        } else {
            throw new RuntimeException("Internal error: unimplemented intersectable shape interface");
        }
    }
}
