/*
 * Draws a rotated rectangle node, filling and outlining it with a material pattern when one is set
 * and with a color otherwise. An optional slope figure is painted underneath. update() takes the
 * four corners, pushed out by half the line width when there is a line color, rotates them,
 * converts them through the group and stores their bounds. It then refreshes the colors and
 * rebuilds the slope figure if the model is sloped. containsPoint maps the point back into the
 * unrotated local frame and then tests only the frame, the whole area, or only the interior,
 * depending on which fill and line are set.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.markup.ped.SlopeFigure;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class RectangleNodeFigure extends AbstractShapeFigure {

    private static final Set<String> relevantProperties = Utilities.createHashSet(
            "x", "y", "Rotation",
            "Width", "Height",
            "Line Color","Line Width","Line Style","Fill Color",
            "Slope X", "Slope Y", "dX", "dY", "dZ", "Angle X", "Angle Z", "Slope Type","Sloped"
            );

    protected RectangleNode model;

    /**
     * A new slope figure is created on every update and the previous one is disposed. It is null
     * when the model is not sloped.
     */
    private SlopeFigure slopeFigure;

    public RectangleNodeFigure(RectangleNode model) {
        super(model);
        this.model = model;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (slopeFigure!=null)
            slopeFigure.dispose();
    }

    public SlopeFigure getSlopeFigure()
    {
        return slopeFigure;
    }

    @Override
    public void paintFigure(Graphics graphics) {
        // The slope is painted before the translate and rotate, so it uses unrotated coordinates
        // and the rectangle is drawn over it.
        if (slopeFigure!=null)
            slopeFigure.paint(graphics);
        graphics.translate((float)model.getX(), (float)model.getY());
        graphics.rotate(Utilities.getFixed45Angle(model.getRotation()));
        graphics.setAntialias(SWT.ON);
        Path path = new Path(Display.getCurrent());
        path.addRectangle(0, 0, (float)model.getWidth(),(float) model.getHeight());
        // A fill material takes priority over the fill color, and the color fill uses its own
        // alpha.
        if (model.getFillMaterial() != null) {
            graphics.setBackgroundPattern(Utilities.getPatternForMaterial(model.getFillMaterial(),getAlpha()));
            graphics.fillPath(path);
        }
        else if (fillColor != null) {
            graphics.setBackgroundColor(fillColor);
            graphics.setAlpha(fillColorAlpha);
            graphics.fillPath(path);
        }

        // The line width is set before the branch, so it applies to both the pattern and the color
        // outline. The color branch undoes its line style with dropLineStyle afterwards.
        graphics.setLineAttributes(new LineAttributes((float)model.getLineWidth()));
        if (model.getLineMaterial() != null) {
            graphics.setForegroundPattern(Utilities.getPatternForMaterial(model.getLineMaterial(),getAlpha()));
            graphics.drawPath(path);

        }
        else if (lineColor != null) {
            Utilities.applyLineStyle(graphics, model.getLineStyle(), model.getLineWidth());
            graphics.setForegroundColor(lineColor);
            graphics.setAlpha(lineColorAlpha);
            graphics.drawPath(path);
            Utilities.dropLineStyle(graphics);
        }
        path.dispose();
    }

    @Override
    public void update() {
        // Half the line width is added only when a line color is set. Width 4 pushes each corner
        // out by 2.
        double half = model.getLineColor() == null ? 0 : model.getLineWidth() / 2.0;
        double x1 = model.getX() - half;
        double x2 = model.getX() + model.getWidth() + half;
        double y1 = model.getY() - half;
        double y2 = model.getY() + model.getHeight() + half;

        double[] points = new double[] {
                x1, y1,
                x2, y1,
                x2, y2,
                x1, y2
        };

        // utilities can be applied to arrays of points
        // first rotate and then convert to absolute
        Utilities.rotatePoints(points, model.getRotation(), model.getX(), model.getY());
        // The corners are rotated about the model origin in group-relative coordinates before
        // being converted to absolute, which matches the order that containsPoint reverses.
        Utilities.convertToAbsolute(points, model.getGroup());
        Utilities.findBoundsOfPoints(bounds, points);

        createFillColor(model.getFillColor());
        createLineColor(model.getLineColor());

        // The previous slope figure is disposed before it is replaced, so each update owns exactly
        // one instance or none.
        if (slopeFigure!=null)
            slopeFigure.dispose();
        if (model.isSloped())
        {
            slopeFigure = new SlopeFigure(model.getSlope());
            slopeFigure.update();
        } else {
            slopeFigure = null;
        }

    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    /**
     * Convenience overload with a zero threshold.
     */
    public boolean containsPoint(int x, int y) {
        return containsPoint(x, y, 0);
    }

    @Override
    public boolean containsPoint(double x, double y, int threshold) {
        double[] point  = new double[] {x, y};
        Utilities.convertToRelative(point, model.getGroup());
        // we use the figure's origin as the beginning of axes for the rotation
        Utilities.translatePoints(point, - model.getX(), - model.getY());
        // rotate the point with the inverse angle to obtain its position
        // relative to the unrotated rectangle
        Utilities.rotatePoints(point, - model.getRotation(), 0, 0);

        double width = model.getWidth();
        double height = model.getHeight();

        double pointX = point[0];
        double pointY = point[1];

        // The tolerance is half the line width plus the threshold, so width 2 and threshold 3 give
        // w = 4.
        double w = model.getLineWidth() / 2.0 + threshold;
        // The slope is tested with the original x and y, because it is drawn outside the
        // rectangle's transform. Without any fill, only a band of width w on each side of the edge
        // counts as a hit: with width 100 and w 4, x must be in [-4, 104) but outside [4, 96) when
        // y is inside. With a fill, the whole widened box counts when there is a line color, and
        // otherwise only the box grown by the threshold.
        if (slopeFigure!=null && slopeFigure.containsPoint(x, y, threshold))
        {
            return true;
        }
        else if (fillColor == null && model.getFillMaterial() == null) {
            // check the frame, as this figure is transparent
            if (
                    pointX >= -w && pointX < width + w
                    &&
                            pointY >= -w && pointY < height + w
                    &&
                            ! (pointX >= w && pointX < width - w
                                    && pointY >= w && pointY < height - w
                            )
            ) {
                return true;
            }
        } else if (lineColor != null) {
            // check all space inside and outside of the frame
            if (
                    pointX >= -w && pointX < width + w
                    &&
                            pointY >= -w && pointY < height + w
            )
            return true;
        }
        else {
            // check only the space inside the frame
            if (
                    pointX >= -threshold && pointX < width + threshold
                    &&
                            pointY >= -threshold && pointY < height + threshold
            )
            return true;
        }

        return false;
    }
}
