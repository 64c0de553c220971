/*
 * Smooth open or closed curve through the polyline's points, rendered as an SVG path of cubic
 * Bezier segments. In manual mode the points themselves are the control sequence, and in auto mode
 * control points are derived from neighbouring points. The Bezier arrays exist only for one render
 * or one hit test: they are rebuilt from the current points each time, then discarded. Length,
 * bounds and random-point queries always throw.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.HitPoint;
import com.miremex.engine.internal.presentation.HitTestUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Random;

public class ShapeCurve extends ShapePolyLine {

    private static final long serialVersionUID = 5801072446732149500L;

    /**
     * Bezier points in path order: a starting anchor, then two control points and an anchor per
     * segment. Null outside rendering and hit testing.
     */
    private transient double[] bezierX;
    private transient double[] bezierY;

    public ShapeCurve() {
        // define version
        setDrawMode(defaultDrawMode2D);
    }

    /**
     * @deprecated use new ShapeCurve(interactive, posX, posY, borderColor, fillColor, borderThickness,
     * manualControlPoints, xs, ys, closed, dim, borderStyle)
     * instead
     */
    @Deprecated
    public ShapeCurve(boolean interactive, double posX, double posY, Color borderColor, Color fillColor,
                      int borderThickness, double[] xs, double[] ys, boolean closed,
                      double dim, LineStyle borderStyle) {
        this(interactive, posX, posY, borderColor, fillColor, borderThickness, false, xs, ys, closed,
                dim, borderStyle);
    }

    public ShapeCurve(boolean interactive, double posX, double posY, Paint borderColor, Paint fillColor,
                      int borderThickness, boolean manualControlPoints, double[] pointXs, double[] pointYs,
                      boolean closed, double dim, LineStyle borderStyle) {
        super(defaultDrawMode2D, interactive, posX, posY, 0, borderColor, fillColor, borderThickness,
                pointXs, pointYs, newDoubleArray(pointXs, pointYs), closed, 0, dim, borderStyle);
        this.manualControlPoints = manualControlPoints;
    }

    @Override
    public boolean contains(double x0, double y0) {
        double x = PresentationUtils.toLocalX(x0, y0, posX, posY, rotation, scaleX);
        double y = PresentationUtils.toLocalY(x0, y0, posX, posY, rotation, scaleY);
        // Uses the raw points and the manual flag rather than the Bezier arrays, so it works
        // whether or not those arrays exist.
        return PresentationUtils.curveContains(x, y, pointCount, xs, ys, manualControlPoints, closed);
    }

    private boolean manualControlPoints = false;

    /**
     * Length, extents and random points always throw UnsupportedOperationException for curves, so
     * callers must not rely on them.
     */
    @Override
    public double length() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getXMin() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getXMax() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getYMin() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getYMax() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Point randomPointInside(Random rng) {
        throw new UnsupportedOperationException();
    }

    public boolean isManualControlPoints() {
        return manualControlPoints;
    }

    public void setManualControlPoints(boolean manualControlPoints) {
        this.manualControlPoints = manualControlPoints;
    }

    @Override
    public double getPointDx(int i) {
        return super.getPointDx(i);
    }

    @Override
    public double getPointDy(int i) {
        return super.getPointDy(i);
    }

    @Override
    public void setPointDx(int i, double newPointDx) {
        super.setPointDx(i, newPointDx);
    }

    @Override
    public void setPointDy(int i, double newPointDy) {
        super.setPointDy(i, newPointDy);
    }

    @Override
    public void setPoint(int i, double newX, double newY) {
        super.setPoint(i, newX, newY);
    }

    @Override
    public final ShapeCurve clone() {
        return (ShapeCurve) super.clone();
    }

    @Override
    protected String getSvgTagName() {
        return "path";
    }

    private void computeAutoControlPoints() {
        // An open curve has pointCount - 1 segments, and a closed one adds a segment back to point
        // 0. Each segment adds three Bezier points after the first anchor.
        int lastPointIndex = closed ? pointCount : pointCount - 1;
        int bezierPointsLen = lastPointIndex * 3 + 1;

        bezierX = new double[bezierPointsLen];
        bezierY = new double[bezierPointsLen];

        bezierX[0] = xs[0];
        bezierY[0] = ys[0];
        double d = 3;

        // Example: open xs {0, 3, 9} give lastPointIndex 2 and seven entries, bezierX {0, 0, 0, 3,
        // 6, 9, 9}. The end controls collapse onto the end points, and the middle point gets
        // controls at 3 minus and 3 plus (9 - 0) / 3.
        for (int i0 = 0; i0 < lastPointIndex; ++i0) {
            double x1, y1;
            // On the closing segment of a closed curve, the end anchor wraps to point 0.
            if (i0 == pointCount - 1) {
                x1 = xs[0];
                y1 = ys[0];
            } else {
                x1 = xs[i0 + 1];
                y1 = ys[i0 + 1];
            }

            double x2, y2;
            if (i0 == 0 && closed == false) {
                x2 = xs[i0];
                y2 = ys[i0];
            } else {
                // The outgoing control lies past the anchor by a third of the chord from the
                // previous point to the next one. The modulo indices wrap for closed curves.
                x2 = xs[i0] + (xs[(i0 + 1) % pointCount] - xs[(i0 - 1 + pointCount) % pointCount]) / d;
                y2 = ys[i0] + (ys[(i0 + 1) % pointCount] - ys[(i0 - 1 + pointCount) % pointCount]) / d;
            }

            double x3, y3;
            if (i0 + 1 == lastPointIndex && closed == false) {
                x3 = xs[i0 + 1];
                y3 = ys[i0 + 1];
            } else {
                // The incoming control mirrors this: it sits before the next anchor by a third of
                // the chord from the current point to the point after next.
                x3 = xs[(i0 + 1) % pointCount] - (xs[(i0 + 2) % pointCount] - xs[i0]) / d;
                y3 = ys[(i0 + 1) % pointCount] - (ys[(i0 + 2) % pointCount] - ys[i0]) / d;
            }

            bezierX[i0 * 3 + 1] = x2;
            bezierY[i0 * 3 + 1] = y2;
            bezierX[i0 * 3 + 2] = x3;
            bezierY[i0 * 3 + 2] = y3;
            bezierX[i0 * 3 + 3] = x1;
            bezierY[i0 * 3 + 3] = y1;
        }
    }

    private void computeManualControlPoints() {
        // Manual mode copies the given points as the Bezier sequence itself, with every third
        // point an anchor. For example, six closed points give two segments, ending at point 3 and
        // at point 0 again.
        int lastIndex = closed ? pointCount : (pointCount - 3);
        int bezierPointsLen = lastIndex + 1;

        bezierX = new double[bezierPointsLen];
        bezierY = new double[bezierPointsLen];

        bezierX[0] = xs[0];
        bezierY[0] = ys[0];

        for (int i0 = 0; i0 < lastIndex; i0 += 3) {
            double x1, y1;
            if (closed && i0 >= lastIndex - 3) {
                x1 = xs[0];
                y1 = ys[0];
            } else {
                x1 = xs[i0 + 3];
                y1 = ys[i0 + 3];
            }

            bezierX[i0 + 1] = xs[i0 + 1];
            bezierY[i0 + 1] = ys[i0 + 1];
            bezierX[i0 + 2] = xs[i0 + 2];
            bezierY[i0 + 2] = ys[i0 + 2];
            bezierX[i0 + 3] = x1;
            bezierY[i0 + 3] = y1;
        }
    }

    private void computeControlPoints() {
        if (manualControlPoints) {
            computeManualControlPoints();
        } else {
            computeAutoControlPoints();
        }
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> atts, List<String> attsValues, boolean forUpdate) {
        // The previous render left the arrays null, so they are rebuilt from the current points on
        // each call.
        if (bezierX == null || bezierY == null) {
            computeControlPoints();
        }
        StringBuilder sb = new StringBuilder("");
        sb.append("M" + SVGUtils.svgNumberFormat(bezierX[0]) + " " + SVGUtils.svgNumberFormat(bezierY[0]) + " ");
        // Each C command reads three consecutive entries, matching the layout of one anchor plus
        // three points per segment.
        for (int i = 1; i < bezierX.length; i += 3) {
            sb.append("C " + SVGUtils.svgNumberFormat(bezierX[i]) + " " + SVGUtils.svgNumberFormat(bezierY[i]) + ", "
                    + SVGUtils.svgNumberFormat(bezierX[i + 1]) + " " + SVGUtils.svgNumberFormat(bezierY[i + 1]) + ", "
                    + SVGUtils.svgNumberFormat(bezierX[i + 2]) + " " + SVGUtils.svgNumberFormat(bezierY[i + 2]) + " ");
        }
        if (isClosed()) {
            sb.append(" Z");
        }
        PresentationUtils.addAttribute(atts, attsValues, "d", sb.toString());

        // Clearing the arrays makes point edits made between renders take effect without any
        // explicit invalidation.
        bezierX = null;
        bezierY = null;
    }

    private static class CurveSVGComponent extends ShapeSVGComponent<ShapeCurve> {
        public CurveSVGComponent(ShapeCurve owner) {
            super(owner);
        }

        @Override
        protected boolean isInside(HitPoint point) {
            // control points are recomputed before each hit test
            shape.computeControlPoints();
            // The curve is tested through its Bezier arrays with the shape's position, rotation
            // and scale, and the arrays are cleared afterwards, as after rendering.
            boolean inside = HitTestUtils.isInsideCurve(point, shape.getX(), shape.getY(), shape.bezierX,
                    shape.bezierY, shape.getRotation(), shape.getScaleX(), shape.getScaleY());
            shape.bezierX = null;
            shape.bezierY = null;
            return inside;
        }
    }

    /**
     * The curve's own cached component, created on first request by getSVGComponent.
     */
    private transient CurveSVGComponent svgComponent3;

    @Override
    @MireMexInternalAPI
    public SVGComponent getSVGComponent() {
        if (svgComponent3 == null) {
            svgComponent3 = new CurveSVGComponent(this);
        }
        return svgComponent3;
    }
}
