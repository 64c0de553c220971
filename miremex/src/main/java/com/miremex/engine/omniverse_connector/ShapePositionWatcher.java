/*
 * Supplies USD positions for shapes. A hidden shape gets a default position with scale 0, and a
 * visible one gets the position from getShapePosition. The threeD flag only passes to the base
 * constructor.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.internal.presentation.ObjectCache;
import com.miremex.engine.presentation.Shape;

public class ShapePositionWatcher<C extends Shape> extends AbstractPositionWatcher<C> {
    public ShapePositionWatcher(ObjectCache presentationCache, boolean threeD) {
        super(presentationCache, threeD);
    }

    @Override
    public PositionAndScale getPosition(C shape) {
        if (!shape.isVisible()) {
            return new PositionAndScale(new Position(), 0.0);
        }
        return getShapePosition(shape);
    }
}
