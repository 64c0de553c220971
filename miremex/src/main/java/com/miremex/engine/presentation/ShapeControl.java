/*
 * Abstract base for input controls shaped as a width-by-height rectangle in their own rotated and
 * scaled frame, holding the owning presentable, the size and the enabled state. Setters change a
 * field only when the value differs, then mark the matching dirty flag. collectSvgAttributes turns
 * those flags into SVG attributes. executeAction runs the overridable action hook and then
 * notifies the owner when it is an Agent. Hit tests map points into the local frame and test them
 * against the rectangle, and copying into a group is refused.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.InteractiveControl;
import com.miremex.engine.internal.presentation.HitPoint;
import com.miremex.engine.internal.presentation.HitTestUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;

import java.util.List;
import java.util.Random;

public abstract class ShapeControl extends Shape implements InteractiveControl {

    private static final long serialVersionUID = -6664736475155082359L;

    public enum ValueType {TYPE_DOUBLE, TYPE_INT, TYPE_STRING}

    /**
     * Aliases of the enum values, so subclasses can write TYPE_INT without qualifying it.
     */
    public static final ValueType TYPE_DOUBLE = ValueType.TYPE_DOUBLE;
    public static final ValueType TYPE_INT = ValueType.TYPE_INT;
    public static final ValueType TYPE_STRING = ValueType.TYPE_STRING;

    /**
     * Transient, so it is not restored by Java deserialization and is set again through
     * restoreOwner.
     */
    protected transient Presentable owner;
    protected double width;
    protected double height;
    protected boolean enabled;

    protected transient SVGComponent svgComponent;

    /**
     * Empty hook run by executeAction. Subclasses override it with the control's behavior.
     */
    @MireMexInternalCodegenAPI
    public void action() {
    }

    public void setValueToDefault() {

    }

    /**
     * Equal values return early, so no redundant FLAG_ENABLED update is marked. setWidth and
     * setHeight follow the same rule with FLAG_SIZE.
     */
    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled) {
            return;
        }
        this.enabled = enabled;
        markDirty(PresentationUtils.FLAG_ENABLED);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setWidth(double newWidth) {
        if (newWidth == width) {
            return;
        }
        width = newWidth;
        markDirty(PresentationUtils.FLAG_SIZE);
    }

    public double getWidth() {
        return width;
    }

    public void setHeight(double newHeight) {
        if (newHeight == height) {
            return;
        }
        height = newHeight;
        markDirty(PresentationUtils.FLAG_SIZE);
    }

    public double getHeight() {
        return height;
    }

    @Override
    public Point randomPointInside(Random rng) {
        return PresentationUtils.randomPointInRect(this, rng, width, height);
    }

    protected ShapeControl(Presentable owner, boolean interactive,
                           double x, double y, double w, double h, boolean enabled) {
        this.owner = owner;
        this.interactive = interactive;
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;
        this.enabled = enabled;
    }

    /**
     * The action runs first, so when the owner's onChange is called, the control state and the
     * action's effects are already in place.
     */
    @MireMexInternalAPI
    public void executeAction() {
        action();
        Presentable owner = getPresentable();
        if (owner instanceof Agent) {
            ((Agent) owner).onChange();
        }
    }

    @Override
    public boolean contains(double x0, double y0) {
        // The point is mapped into local coordinates using the position, rotation and scale, so
        // rectContains can test it against a plain width-by-height rectangle.
        double x = PresentationUtils.toLocalX(x0, y0, posX, posY, rotation, scaleX);
        double y = PresentationUtils.toLocalY(x0, y0, posX, posY, rotation, scaleY);
        return PresentationUtils.rectContains(x, y, width, height);
    }

    @Override
    public Presentable getPresentable() {
        return owner;
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object newOwner) {
        // Only a Presentable becomes the owner. Any other object is passed on to Shape's own
        // restoreOwner.
        if (newOwner instanceof Presentable) {
            this.owner = (Presentable) newOwner;
        } else {
            super.restoreOwner(newOwner);
        }
    }

    @Override
    protected Shape cloneForGroup(ShapeGroup group) {
        // Controls always refuse to be copied into a ShapeGroup.
        throw new UnsupportedOperationException(ErrorMessages.CONTROL_GROUP_COPY_UNSUPPORTED);
    }

    @Override
    public Shape clone() {
        return super.clone();
    }

    @Override
    protected void collectSvgAttributes(List<String> atts, List<String> attsValues, boolean forUpdate) {
        super.collectSvgAttributes(atts, attsValues, forUpdate);
        if (hasFlags(PresentationUtils.FLAG_ENABLED)) {
            appendEnabled(atts, attsValues);
        }
    }

    protected void appendEnabled(List<String> atts, List<String> attsValues) {
        PresentationUtils.addAttribute(atts, attsValues, "enabled", enabled);
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> atts, List<String> attsValues, boolean forUpdate) {
        super.postSVGShapeSpecificAttributes(atts, attsValues, forUpdate);
        // Width and height are written on every call, unlike the flag-gated attributes.
        PresentationUtils.addNumericAttribute(atts, attsValues, "width", getWidth());
        PresentationUtils.addNumericAttribute(atts, attsValues, "height", getHeight());
    }

    public Point getCenter() {
        // Example: a 40 by 20 control has local center (20, 10), which toGlobal then moves by the
        // position, rotation and scale.
        Point center = new Point(width / 2.0, height / 2.0);
        PresentationUtils.toGlobal(center, posX, posY, rotation, scaleX, scaleY);
        return center;
    }

    private static class ControlSVGComponent extends ShapeSVGComponent<ShapeControl> {
        public ControlSVGComponent(ShapeControl owner) {
            super(owner);
        }

        @Override
        protected boolean isInside(HitPoint point) {
            // Tests against the same rectangle and transform inputs as contains, through the
            // hit-test helper.
            return HitTestUtils.isInsideRect(point, shape.posX, shape.posY, shape.width, shape.height,
                    shape.rotation, shape.getScaleX(), shape.getScaleY());
        }
    }

    @MireMexInternalAPI
    @Override
    public SVGComponent getSVGComponent() {
        // Created lazily and cached. The field is transient, and resetSVGComponent clears it so
        // the next call builds a fresh one.
        if (svgComponent == null) {
            svgComponent = new ControlSVGComponent(this);
        }
        return svgComponent;
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGComponent() {
        svgComponent = null;
    }
}
