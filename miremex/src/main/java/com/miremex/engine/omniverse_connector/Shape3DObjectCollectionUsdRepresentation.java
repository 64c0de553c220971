/*
 * Represents 3D objects in USD. It calls the protected superclass constructor, so the superclass
 * registers no position watcher or visibility updater. In their place it registers a 3D
 * ShapePositionWatcher whose basis follows geoCoord and whose positions correct for the object's
 * axis order, plus the usual visibility updater.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.Shape3DObject;

import java.util.List;

import org.joml.Matrix4d;

@MireMexInternalAPI
public class Shape3DObjectCollectionUsdRepresentation extends ShapeCollectionUsdRepresentation<Shape3DObject> {
    public Shape3DObjectCollectionUsdRepresentation(UsdContext usdContext, Iterable<Shape3DObject> instances, List<String> usdParts,
            String changingIdName, String genericShape3DName, String geoCoord) {
        super(usdContext, instances, usdParts, changingIdName, genericShape3DName, geoCoord, true);
        ShapePositionWatcher shapeUsdRepresentationAbstractPositionWatcher = new ShapePositionWatcher<Shape3DObject>(usdContext.getCache(), true) {
            @Override
            public PositionAndScale getPosition(Shape3DObject shape) {
                // A hidden object is reported at a default position with scale 0.
                if (!shape.isVisible())
                    return new PositionAndScale(new Position(), 0.0);
                Matrix4d m = super.getShapeMatrix(shape);
                // For the YZX and ZXY axis orders, a fixed rotation is multiplied onto the right
                // of the shape matrix, so it acts in the object's local frame before the shape
                // transform. Any other order uses the matrix unchanged.
                if (shape.getAxisOrder() == Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER)
                    m = m.mul((new Matrix4d()).rotateXYZ(Math.PI * 0.5, -Math.PI * 1.5, 0));
                else if (shape.getAxisOrder() == Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER)
                    m = m.mul(new Matrix4d().rotateXYZ(-Math.PI * 0.5, 0, -Math.PI * 0.5));
                // Position and scale are read back from the final combined matrix.
                PositionAndScale posAndScale = getPositionAndScaleForMatrix(m);
                return posAndScale;
            }
        };
        shapeUsdRepresentationAbstractPositionWatcher.setBasis(geoCoord == null ? AbstractPositionWatcher.BasisType.LOCAL : AbstractPositionWatcher.BasisType.WORLD);
        addAttrProvider(shapeUsdRepresentationAbstractPositionWatcher);
        addAttrUpdater("visibility", shape -> AbstractUsdRepresentation.visibilityLabel(ShapeUsdRepresentation.isVisible(shape)));
    }

}
