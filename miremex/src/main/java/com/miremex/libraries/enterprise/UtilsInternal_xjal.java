package com.miremex.libraries.enterprise;

import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;

/**
 * Static helpers only; the private constructor throws, so the class is never instantiated.
 */
public class UtilsInternal_xjal {

    private static class ShapeInvisibleContainer extends ShapeGroup {

        private static final long serialVersionUID = 1L;

        public ShapeInvisibleContainer(Presentable presentable) {
            super(presentable);
            // Hidden, so shapes moved in here stay in the group tree but are not shown.
            setVisible(false);
        }
    }

    private static class ShapeInvisibleContainer3D extends ShapeGroup { // separate container for 3D shapes

        private static final long serialVersionUID = 1L;

        public ShapeInvisibleContainer3D(Presentable presentable) {
            super(presentable);
            setVisible(false);
        }
    }

    private UtilsInternal_xjal() {
        throw new UnsupportedOperationException();
    }

    /**
     * Removes the {@code shape} from its group by moving it into an invisible container of that group
     */
    public static void removeFromGroup_xjal(Shape shape) {

        ShapeGroup group = shape.getGroup();

        // A shape already inside a hidden container is left alone, so repeated calls never nest
        // containers.
        if (group == null || group instanceof ShapeInvisibleContainer || group instanceof ShapeInvisibleContainer3D) // we can not remove from invisible item
            return;

        group.remove(shape);

        if (Utils3D.is3DShape(shape)) { // move to invisible 3D container

            ShapeInvisibleContainer3D container;

            // Only the group's last element is reused; if anything was added after it, a new
            // container is appended, so one group can hold several.
            if (group.size() > 0 && group.get(group.size() - 1) instanceof ShapeInvisibleContainer3D)
                container = (ShapeInvisibleContainer3D) group.get(group.size() - 1);
            else {
                if (group.getPresentable() == null)
                    return; // no presentable to create a container for, the shape is left out

                container = new ShapeInvisibleContainer3D(group.getPresentable());
                group.add(container);
            }

            container.add(shape);
        } else {     // move to regular invisible container

            ShapeInvisibleContainer container;

            if (group.size() > 0 && group.get(group.size() - 1) instanceof ShapeInvisibleContainer)
                container = (ShapeInvisibleContainer) group.get(group.size() - 1);
            else {
                if (group.getPresentable() == null)
                    return; // no presentable to create a container for, the shape is left out

                container = new ShapeInvisibleContainer(group.getPresentable());
                group.add(container);
            }

            container.add(shape);
        }
    }
}
