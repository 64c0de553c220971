package com.miremex.libraries.modules.core;

import com.miremex.engine.Point;

/**
 * Interface of Oriented Bounding Box
 */
public interface IIntersectableShapeObb extends IIntersectableShapePrimitive {

    /**
     * Gets half width of the OBB
     */
    double getHalfWidth();

    /**
     * Gets half height of the OBB
     */
    double getHalfHeight();

    /**
     * Gets a unit X vector of the OBB
     */
    Point getXUnit();

    /**
     * Gets a unit Y vector of the OBB
     */
    Point getYUnit();

    /**
     * Gets an X vector of the OBB
     */
    Point getXHalfWidth();

    /**
     * Gets an Y vector of the OBB
     */
    Point getYHalfHeight();

    /**
     * This shape is known to be a box, so the concrete kind of b picks the intersector check.
     * Other primitive kinds throw a RuntimeException.
     */
    @Override
    default boolean intersectPrimitive(IIntersectableShapePrimitive b) {
        if (b instanceof IIntersectableShapeObb) {
            return getIntersector().checkObbObb(this, (IIntersectableShapeObb)b);
        } else if (b instanceof IIntersectableShapeCircle) {
            return getIntersector().checkObbCircle(this, (IIntersectableShapeCircle)b);
        } else {
            throw new RuntimeException("Internal error: unimplemented intersectable shape interface");
        }
    }
}
