/*
 * Draws an oval or circle centred on its x and y, rotated about that centre, with fill and outline
 * each taken from a material or a colour. update computes absolute, axis-aligned bounds by
 * rotating the corners of the unrotated box, padded by half the line width, and converting them
 * out of the group. containsPoint undoes those same steps to test a point against the ellipse.
 * getVerticalRadius makes a circle use the x radius in both directions.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class OvalFigure extends AbstractShapeFigure {
    private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] {
        "x",
        "y",
        "Rotation",
        "Line Width",
        "Fill Color",
        "Line Color",
        "Circle",
        "Line Style",
        "Radius X",
        "Radius Y"
    });

    private Oval oval;

    public OvalFigure(Oval oval) {
        super(oval);
        this.oval = oval;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        // Drawing happens in the oval's own frame: origin at its centre, then rotated, so the
        // arc's box is centred on (0,0).
        graphics.translate((float)oval.getX(), (float)oval.getY());
        graphics.rotate(Utilities.getFixed45Angle(oval.getRotation()));
        graphics.setAntialias(SWT.ON);
        Path path = new Path(Display.getCurrent());
        path.addArc(-(float)oval.getRadiusX(), -(float)getVerticalRadius(), 2 * (float) oval.getRadiusX(), 2 * (float)getVerticalRadius(), 0, 360);
        path.close();
        // A fill material takes precedence over the fill colour, and a line material over the line
        // colour. Line style is applied only on the line-colour path.
        if (oval.getFillMaterial() != null) {
        	graphics.setBackgroundPattern(Utilities.getPatternForMaterial(oval.getFillMaterial(), getAlpha()));
        	graphics.fillPath(path);
        }
        else if (fillColor != null) {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
		    graphics.fillPath(path);
		}
        graphics.setLineAttributes(new LineAttributes((float)oval.getLineWidth()));
		if (oval.getLineMaterial() != null) {
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(oval.getLineMaterial(), getAlpha()));
			graphics.drawPath(path);
		}
        else if (lineColor != null) {
        	Utilities.applyLineStyle(graphics, oval.getLineStyle(), oval.getLineWidth());
        	graphics.setForegroundColor(lineColor);
    	    graphics.setAlpha(lineColorAlpha);
            graphics.drawPath(path);
    	    Utilities.dropLineStyle(graphics);
        }
        path.dispose();
    }

    @Override
    public Set<String> getRelevantProperties() {
        return RELEVANT_PROPERTIES;
    }

    @Override
    public void update() {
        // Half the line width pads the box only when a line colour is set. For x 50, radius 20 and
        // line width 4, the box spans 28 to 72.
        double borderWidth = oval.getLineColor() == null ? 0 : oval.getLineWidth() / 2;
        double x = oval.getX() - oval.getRadiusX() - borderWidth;
        double xRight = oval.getX() + oval.getRadiusX() + borderWidth;
        double y = oval.getY() - getVerticalRadius() - borderWidth;
        double yBottom = oval.getY() + getVerticalRadius() + borderWidth;

        double[] points = {
            x, y,
            xRight, y,
            xRight, yBottom,
            x, yBottom
        };

        Utilities.rotatePoints(points, oval.getRotation(), oval.getX(), oval.getY());
        Utilities.convertToAbsolute(points, oval.getGroup());
        Utilities.findBoundsOfPoints(bounds, points);

        createFillColor(oval.getFillColor());
        createLineColor(oval.getLineColor());
    }

    public boolean containsPoint(int x, int y) {
        return containsPoint(x, y, 0);
    }

    @Override
    public boolean containsPoint(double x, double y, int margin) {
        double[] points = {x, y};

        Utilities.convertToRelative(points, oval.getGroup());
        Utilities.translatePoints(points, -oval.getX(), -oval.getY());
        Utilities.rotatePoints(points, -oval.getRotation(), 0, 0);

        // A filled oval with no line colour is widened by the margin alone. In every other case
        // half the line width is added, giving a ring around the outline.
        double innerLineMargin = lineColor == null && (fillColor != null || oval.getFillMaterial() != null) ? margin : margin + oval.getLineWidth() / 2;

        double innerRadiusX = Math.max(0, oval.getRadiusX() - innerLineMargin);
        double innerRadiusY = Math.max(0, getVerticalRadius() - innerLineMargin);
        double outerRadiusX = oval.getRadiusX() + innerLineMargin;
        double outerRadiusY = getVerticalRadius() + innerLineMargin;

        points[0] = points[0] * points[0];
        points[1] = points[1] * points[1];

        // Outside the outer ellipse, or inside the inner ellipse of an unfilled oval
        if (points[0] / (outerRadiusX * outerRadiusX) + points[1] / (outerRadiusY * outerRadiusY) > 1) {
            return false;
        } else if (fillColor == null && oval.getFillMaterial() == null && !(points[0] / (innerRadiusX * innerRadiusX) + points[1] / (innerRadiusY * innerRadiusY) > 1)) {
            return false;
        } else {
            return true;
        }
    }

    private double getVerticalRadius() {
        if (oval.isCircle()) {
            return oval.getRadiusX();
        } else {
            return oval.getRadiusY();
        }
    }
}
