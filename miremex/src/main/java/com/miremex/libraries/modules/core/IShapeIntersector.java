/*
 * Intersection tests: a general check for any two shapes, and one check for each primitive pair
 * (box–box, box–circle, circle–circle), which the primitives' dispatch calls.
 */
package com.miremex.libraries.modules.core;

/**
 * Interface of the Intersection detector
 */
public interface IShapeIntersector {

    boolean checkIntersection(IIntersectableShape a, IIntersectableShape b);

    boolean checkObbObb(IIntersectableShapeObb a, IIntersectableShapeObb b);
    boolean checkObbCircle(IIntersectableShapeObb a, IIntersectableShapeCircle b);
    boolean checkCircleCircle(IIntersectableShapeCircle a, IIntersectableShapeCircle b);
}
