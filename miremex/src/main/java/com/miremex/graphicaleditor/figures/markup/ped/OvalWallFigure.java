/*
 * Draws an oval or circular wall centred on the model's (x, y), rotated, edged with a line
 * material or line colour and optionally filled solid or hatched. update computes the rotated
 * bounding box and the line colour that paintFigure uses. containsPoint tests in the oval's own
 * unrotated frame, and a circle uses radius X on both axes throughout.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class OvalWallFigure extends AbstractShapeFigure {
    private final static Set<String> relevantProperties = Utilities.createHashSet(new String[]{
        "x", "y", "Rotation", "Line Width", "Fill Color", "Line Color", "Line Style", "Wall Filling Type", "Circle", "Radius X", "Radius Y"
    });
    private OvalWall oval;

    public OvalWallFigure(OvalWall oval) {
        super(oval);
        this.oval = oval;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // Painting happens with the centre at the origin, so the arc below is laid out around (0,
        // 0).
        g.translate((float) oval.getX(), (float) oval.getY());
        g.rotate(Utilities.getFixed45Angle(oval.getRotation()));
        g.setAntialias(SWT.ON);
        g.setLineWidthFloat((float) oval.getLineWidth());

        Path p = new Path(Display.getCurrent());
        p.addArc((float) -oval.getRadiusX(), (float) -getEffectiveRadiusY(),
            (float) (2 * oval.getRadiusX()), (float) (2 * getEffectiveRadiusY()),
            0, 360);
        p.close();

        // A line material takes precedence over the colour, for the edge and for a solid fill
        // alike.
        if (oval.getLineColor() != null || oval.getLineMaterial() != null) {
            // draw edge
            if (oval.getLineMaterial() != null) {
                g.setForegroundPattern(Utilities.getPatternForMaterial(oval.getLineMaterial(), getAlpha()));
                g.drawPath(p);
            } else if (lineColor != null) {
                g.setForegroundColor(lineColor);
                g.setAlpha(lineColorAlpha);
                g.drawPath(p);
            }

            // now inside
            switch (ModelUtilities.getFillingType(oval)) {
                case SOLID_FILL:
                    if (oval.getLineMaterial() != null) {
                        g.setBackgroundPattern(Utilities.getPatternForMaterial(oval.getLineMaterial(), getAlpha()));
                    } else if (lineColor != null) {
                        g.setBackgroundColor(lineColor);
                        g.setAlpha(lineColorAlpha);
                    }
                    g.fillPath(p);
                    break;
                case HATCHED_AREA:
                    DrawUtilities.fillHatchedPath(g, p);
                    break;
            }
        } // else color is {null, null} ==> invisible
        p.dispose();
    }

    private double getEffectiveRadiusY() {
        return !oval.isCircle() ? oval.getRadiusY() : oval.getRadiusX();
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        // Half the stroke extends outside the radius. It is counted only when a line color or line material is set.
        final double lwPart = (oval.getLineColor() == null && oval.getLineMaterial() == null) ? 0 : oval.getLineWidth() / 2.0;
        // Example: centre (100, 50), radii 20 and 10, line width 4, no rotation: lwPart is 2 and
        // the box spans x 78 to 122, y 38 to 62.
        final double xLeft = oval.getX() - oval.getRadiusX() - lwPart;
        final double xRight = oval.getX() + oval.getRadiusX() + lwPart;
        final double yTop = oval.getY() - getEffectiveRadiusY() - lwPart;
        final double yBottom = oval.getY() + getEffectiveRadiusY() + lwPart;
        double[] points = {xLeft, yTop, xRight, yTop, xRight, yBottom, xLeft, yBottom};
        // The four corners are rotated about the centre before being enclosed, so a rotated oval
        // gets an axis-aligned box around its rotated rectangle.
        Utilities.rotatePoints(points, oval.getRotation(), oval.getX(), oval.getY());
        Utilities.findBoundsOfPoints(bounds, points);

        // create the line color
        createLineColor(oval.getLineColor());
    }


    public boolean containsPoint(int x, int y) {
        return containsPoint(x, y, 0);
    }

    @Override
    public boolean containsPoint(double x, double y, int expand) {
        // find distance from the center
        double points[] = new double[]{x, y};
        // Moving the point into the oval's frame, with the rotation undone, lets the test use the
        // plain ellipse equation.
        Utilities.translatePoints(points, -oval.getX(), -oval.getY());
        Utilities.rotatePoints(points, -oval.getRotation(), 0.0, 0.0);

        // The stroke band is half the line width on each side, widened by expand; it applies even
        // when no line is drawn.
        double ew = oval.getLineWidth() / 2 + expand;

        // it works correct even if all dimensions are equal to 0
        double rx0 = Math.max(0.0, oval.getRadiusX() - ew);
        double ry0 = Math.max(0.0, getEffectiveRadiusY() - ew);
        double rx1 = oval.getRadiusX() + ew;
        double ry1 = getEffectiveRadiusY() + ew;
        points[0] *= points[0]; //dx * dx
        points[1] *= points[1]; //dy * dy
        // Outside the outer ellipse, grown by ew, is a miss.
        if ((points[0] / (rx1 * rx1) + points[1] / (ry1 * ry1)) > 1)
            return false; //test outer oval
        // An unfilled wall is hit only on its ring, outside the inner ellipse shrunk by ew.
        // Example: radii 20 and 10, line width 2, expand 0: ew is 1; local point (20, 0) gives
        // 400/441 inside the outer and 400/361 outside the inner, a hit, while the centre gives 0
        // against the inner, a miss.
        if (ModelUtilities.getFillingType(oval) == WallFillingTypeEnum.NO_FILL) {
            // test inner oval
            return ((points[0] / (rx0 * rx0) + points[1] / (ry0 * ry0)) > 1);
        }
        // A filled wall is hit anywhere inside the outer ellipse.
        return true;
    }
}
