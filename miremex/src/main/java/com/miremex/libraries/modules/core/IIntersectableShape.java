package com.miremex.libraries.modules.core;

import java.io.Serializable;
import java.util.Collection;

/**
 * Interface of a single shape in Rectangle intersection algorithms
 */
public interface IIntersectableShape extends Serializable {

    /**
     * Whether this node intersects with node b
     */
    default boolean intersects(IIntersectableShape b) {
        // When b is a primitive, this shape handles it through its own intersectPrimitive.
        if (b instanceof IIntersectableShapePrimitive) {
            IIntersectableShapePrimitive primitive = (IIntersectableShapePrimitive)b;
            return intersectPrimitive(primitive);
        } else if (this instanceof IIntersectableShapePrimitive) {
            // resolving double dispatch
            return b.intersects(this);
        } else {
            // fallback to single dispatch
            boolean intersects = false;
            // Returns true as soon as any primitive of this shape hits b. An empty primitive
            // collection gives false.
            for(IIntersectableShapePrimitive thisPrimitive : this.getPrimitives()) {
                if (thisPrimitive.intersects(b)) {
                    intersects = true;
                    break;
                }
            }
            return intersects;
        }
    }

    Collection<IIntersectableShapePrimitive> getPrimitives();

    /**
     * Called internally, to resolve double-dispatch
     */
    boolean intersectPrimitive(IIntersectableShapePrimitive b);

    IShapeIntersector getIntersector();
}
