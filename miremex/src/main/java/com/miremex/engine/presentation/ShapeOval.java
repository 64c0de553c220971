/*
 * Models an ellipse given by a centre position and non-negative x and y radii, drawn with the
 * inherited rotation and scale. The radius setters clamp negative values to zero and mark the
 * shape changed only when a value really changes. Random point sampling and hit testing work in
 * local coordinates and convert through PresentationUtils. SVG output writes the shape as an
 * ellipse with rx and ry attributes. A lazily created component gives a cheap, coarse visibility
 * test against the frame.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Represents an oval.
 */
public class ShapeOval extends ShapeLineFill {

    private static final long serialVersionUID = -5229880724546087559L;

    protected double radiusX = 50;
    protected double radiusY = 50;

    public ShapeOval() {
    }

    /**
     * Builds a flat oval in the default 2D draw mode, with z and height both set to zero.
     */
    public ShapeOval(boolean interactive,
                     double x, double y, double rotation,
                     Paint lineColor, Paint fillColor,
                     double radiusX, double radiusY,
                     double lineThickness, LineStyle lineStyle) {
        this(defaultDrawMode2D, interactive, x, y, 0, rotation, lineColor, fillColor, radiusX, radiusY, 0, lineThickness,
                lineStyle);
    }

    public ShapeOval(ShapeDrawMode drawMode, boolean interactive,
                     double x, double y, double z, double rotation,
                     Paint lineColor, Paint fillColor,
                     double radiusX, double radiusY, double height,
                     double lineThickness, LineStyle lineStyle) {
        setDrawMode(drawMode);
        this.interactive = interactive;
        posX = x;
        posY = y;
        posZ = z;
        this.rotation = rotation;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        // Negative radii become 0, the same clamping the setters apply.
        this.radiusX = Math.max(0, radiusX);
        this.radiusY = Math.max(0, radiusY);
        this.zHeight = height;
        this.lineWidth = (float) lineThickness;
        this.lineStyle = lineStyle;
    }

    public void setRadiusX(double radiusX) {
        radiusX = Math.max(0, radiusX);
        if (radiusX == this.radiusX) return;
        this.radiusX = radiusX;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    public double getRadiusX() {
        return radiusX;
    }

    /**
     * Sets x and y radius.
     * 
     * @param tr
     *            the new radius
     */
    public void setRadius(double tr) {
        // Returns early only when both radii already equal the clamped value; with radii 50 and
        // 30, setRadius(50) still updates radiusY.
        tr = Math.max(0, tr);
        if (tr == this.radiusX && tr == this.radiusY) return;
        this.radiusX = tr;
        this.radiusY = tr;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    public void setRadiusY(double radiusY) {
        radiusY = Math.max(0, radiusY);
        if (radiusY == this.radiusY) return;
        this.radiusY = radiusY;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    public double getRadiusY() {
        return radiusY;
    }

    /**
     * Uses rejection sampling: each pair is drawn uniformly from the square from -1 to 1 and
     * redrawn while its squared length exceeds 1, then scaled by the radii. For example, 0.6, 0.9
     * gives 1.17 and is redrawn, while 0.6, 0.5 gives 0.61 and is kept; with radii 50 and 20 it
     * becomes 30, 10 before the shape's position, rotation and scale are applied.
     */
    @Override
    public Point randomPointInside(Random rng){

        double x, y;

        do {
            x = UtilitiesRandom.uniform(-1.0, 1.0, rng);
            y = UtilitiesRandom.uniform(-1.0, 1.0, rng);
        } while (Utilities.getLengthSq(x, y) > 1);

        Point res = new Point(x * radiusX, y * radiusY, posZ);
        PresentationUtils.transformPoint(res, posX, posY, rotation, scaleX, scaleY);
        return res;
    }

    /**
     * The scene point is mapped into local coordinates using position, rotation and the scale of
     * each axis, and then tested against the unscaled radii.
     */
    @Override
    public boolean contains(double sceneX, double sceneY) {
        return com.miremex.engine.internal.presentation.PresentationUtils.isInsideEllipse(PresentationUtils.toLocalX(sceneX, sceneY, posX, posY, rotation,
                scaleX), com.miremex.engine.internal.presentation.PresentationUtils.toLocalY(sceneX, sceneY, posX, posY, rotation, scaleY), radiusX, radiusY);
    }

    @Override
    public ShapeOval clone() {
        return (ShapeOval) super.clone();
    }

    @Override
    protected String getSvgTagName() {
        return "ellipse";
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> attributes, List<String> values, boolean overridden) {
        super.postSVGShapeSpecificAttributes(attributes, values, overridden);

        PresentationUtils.addAttribute(attributes, values, "rx", getRadiusX());
        PresentationUtils.addAttribute(attributes, values, "ry", getRadiusY());
    }

    /**
     * Transient and created on first use; resetSVGComponent drops it so that the next
     * getSVGComponent call builds a new one.
     */
    private transient OvalBoundsChecker svgComponent;

    @Override
    @MireMexInternalAPI
    public com.miremex.engine.internal.presentation.SVGComponent getSVGComponent() {
        if (svgComponent == null) {
            svgComponent = new OvalBoundsChecker(this);
        }
        return svgComponent;
    }

    @Override
    public void resetSVGComponent() {
        svgComponent = null;
    }

    private static class OvalBoundsChecker extends com.miremex.engine.internal.presentation.ShapeSVGComponent<ShapeOval> {

        public OvalBoundsChecker(ShapeOval oval) {
            super(oval);
        }

        /**
         * Checks the centre against the frame widened on every side by the largest radius times
         * the largest scale, instead of testing the exact rotated ellipse. For example, radii 50
         * and 20 with scales 2 and 1 give a margin of 100, so with a frame minX of 0 a centre at
         * x=-99 passes and one at -100 fails, because the comparisons are strict.
         */
        @Override
        protected boolean isInsideFrame(com.miremex.engine.internal.presentation.CanvasBounds DRAWER) {

            //no need for complicated calculation of scaled radius - we need some size that can for sure contain an animated shape
            double radius = Math.max(getShape().getRadiusX(), getShape().getRadiusY()) * Math.max(getShape().getScaleX(), getShape().getScaleY());
            double cx = getShape().getX();
            double cy = getShape().getY();

            return cx > DRAWER.getMinX() - radius && cx < DRAWER.getMaxX() + radius &&
                    cy > DRAWER.getMinY() - radius && cy < DRAWER.getMaxY() + radius;
        }
    }
}
