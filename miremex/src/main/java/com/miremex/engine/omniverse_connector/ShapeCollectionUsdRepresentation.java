/*
 * Represents shapes as a USD collection keyed by paths resolved from the shape's level or
 * presentable agent. streamInstances drops hidden shapes and shapes that have neither a group nor
 * a level. isIncluded then keeps only the shapes that isShapeChanged reports. isShapeChanged
 * climbs through parent groups and the owners of top-level groups, then marks shapes as changed on
 * the way back down.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeAgentGroup_xjal;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

@MireMexInternalAPI
public class ShapeCollectionUsdRepresentation<C extends Shape> extends CollectionUsdRepresentation<C> {
    protected ShapeCollectionUsdRepresentation(UsdContext usdContext, Iterable<C> instances, List<String> usdParts,
            String changingIdName, String genericShapeName, String geoCoord, boolean marker /* just a flag to distinguish protected constructor*/) {
        super(usdContext, instances, usdParts, changingIdName, shape -> getShapeKey(shape, genericShapeName, geoCoord));
    }

    public ShapeCollectionUsdRepresentation(UsdContext usdContext, Iterable<C> instances, List<String> usdParts,
            String changingIdName, String genericShapeName, String geoCoord) {
        super(usdContext, instances, usdParts, changingIdName, shape -> getShapeKey(shape, genericShapeName, geoCoord));
        ShapePositionWatcher shapeUsdRepresentationAbstractPositionWatcher = new ShapePositionWatcher<>(usdContext.getCache(), false);
        shapeUsdRepresentationAbstractPositionWatcher.setBasis(geoCoord == null ? AbstractPositionWatcher.BasisType.LOCAL : AbstractPositionWatcher.BasisType.WORLD);
        addAttrProvider(shapeUsdRepresentationAbstractPositionWatcher);
        addAttrUpdater("visibility", shape -> AbstractUsdRepresentation.visibilityLabel(ShapeUsdRepresentation.isVisible(shape)));
    }

    @Override
    protected Stream<C> streamInstances() {
        // A shape with both a null group and a null level is skipped, as is any hidden shape.
        return super.streamInstances().filter(shape -> shape.isVisible() && (shape.getGroup() != null || shape.getLevel() != null));
    }

    @Override
    protected boolean isIncluded(C shape) {
        return isShapeChanged(shape);
    }

    private static void markUsdChanged(Shape shape) {
        shape.setChangedUsdVersion();
    }

    private static boolean isUsdVersionCurrent(Shape shape) {
        // A shape counts as current when its USD version is at least currentVersion - 1. For
        // example, with currentVersion 10, version 9 is current and version 8 is not.
        // ShapeAgentGroup_xjal shapes never count as current, so they are always decided through
        // their parents.
        if (shape instanceof ShapeAgentGroup_xjal || shape.getUsdVersion() < UsdContext.currentVersion - 1)
            return false;
        else
            return true;
    }

    public static boolean isShapeChanged(Shape shape) {
        return isShapeChanged(shape, ShapeCollectionUsdRepresentation::isUsdVersionCurrent, ShapeCollectionUsdRepresentation::markUsdChanged);
    }

    public static boolean isShapeChanged(Shape shape, Predicate<Shape> isUsdVersionCurrent, Consumer<Shape> changeConsumer) {
        // A current shape reports changed without being passed to changeConsumer.
        if (isUsdVersionCurrent.test(shape)) return true;
        final ShapeGroup _group = shape.getGroup();
        final ShapeEmbeddedObjectPresentation l;
        if (_group != null) {
            ShapeGroup group = _group;
            ShapeTopLevelPresentationGroup topLevelGroup;
            if (group instanceof ShapeTopLevelPresentationGroup) {
                topLevelGroup = (ShapeTopLevelPresentationGroup) group;
                // A top-level group with no owner ends the climb and reports unchanged.
                if ((l = topLevelGroup.getOwner()) == null) return false;
                // Recurses through the owner. If the climb reaches a current shape or a shape with
                // no group, each shape returning from the recursion is passed to changeConsumer,
                // which marks its version by default. Later checks of that shape can then stop at
                // the first test.
                if (isShapeChanged(l, isUsdVersionCurrent, changeConsumer)) {
                    changeConsumer.accept(shape);
                    return true;
                }
            } else {
                if (isShapeChanged(group, isUsdVersionCurrent, changeConsumer)) {
                    changeConsumer.accept(shape);
                    return true;
                }
            }
            // found parent is not changed
            return false;
        } else {
            // A shape with no group ends the climb: it is marked and reported as changed.
            changeConsumer.accept(shape);
            return true;
        }
    }

    private static String getShapeKey(Shape shape, String genericShapeName, String geoCoord) {
        Agent space = null;
        // Without a level, the space is the presentable if it is an agent and null otherwise. With
        // a level, the space is the level's space.
        if (shape.getLevel() == null) {
            Presentable px = shape.getPresentable();
            if (px instanceof Agent) {
                Agent a = (Agent) px;
                space = a;
            }
        } else {
            space = shape.getLevel().getSpace();
        }
        return resolvePath(shape, space, genericShapeName, geoCoord);
    }

}
