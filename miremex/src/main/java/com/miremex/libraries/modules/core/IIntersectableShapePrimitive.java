package com.miremex.libraries.modules.core;

import com.miremex.engine.Position;

import java.util.Collection;
import java.util.Collections;

/**
 * Interface of the Primitives, on which intersection checks should be executed
 */
public interface IIntersectableShapePrimitive extends IIntersectableShape {

    @Override
    default Collection<IIntersectableShapePrimitive> getPrimitives() {
        // A primitive is its own one-element collection, so the composite loops treat both kinds
        // alike.
        return Collections.singletonList(this);
    }

    Position getPosition();

    void setPosition(Position position);
}
