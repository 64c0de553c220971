/*
 * Represents one shape in USD with a 2D ShapePositionWatcher and a visibility updater. Its static
 * isVisible decides visibility by climbing the shape's groups, and the collection and population
 * classes reuse it.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

public class ShapeUsdRepresentation<C extends Shape> extends AbstractUsdRepresentation<C> {
    public ShapeUsdRepresentation(UsdContext usdContext, C shape, String genericUsdPath) {
        super(usdContext, shape, genericUsdPath);
        // The watcher is built with threeD false, and no basis is set here.
        AbstractPositionWatcher<C> shapePositionWatcher = new ShapePositionWatcher<>(usdContext.getCache(), false);
        addAttrUpdater(shapePositionWatcher);
        addAttrUpdater("visibility", (shape1) -> visibilityLabel(isVisible(shape1)));
    }

    @MireMexInternalAPI
    public static boolean isVisible(Shape shape) {
        if (!shape.isVisible())
            return false;
        final ShapeGroup _group = shape.getGroup();
        if (_group != null) {
            ShapeGroup group = _group;
            ShapeTopLevelPresentationGroup topLevelGroup;
            // Under a top-level group, the shape's level must be visible if it has one, and then
            // the group's owner must be visible. A group with no owner counts as visible.
            if (group instanceof ShapeTopLevelPresentationGroup) {
                topLevelGroup = (ShapeTopLevelPresentationGroup) group;
                if (shape.getLevel() != null)
                    if (!shape.getLevel().isVisible())
                        return false;
                ShapeEmbeddedObjectPresentation l;
                if ((l = topLevelGroup.getOwner()) == null) return true;
                if (!isVisible(l)) {
                    return false;
                }
            } else {
                // Other groups are checked recursively, so any hidden ancestor hides the shape.
                // For example, a visible shape in group A, inside hidden group B, gives false.
                if (!isVisible(group)) {
                    return false;
                }
            }
        }
        // A shape with no group depends only on its own flag.
        return true;
    }
}
