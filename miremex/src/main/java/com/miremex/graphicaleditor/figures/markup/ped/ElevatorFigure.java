/*
 * Draws an elevator as a rectangle of width × depth pixels, rotated about its position. The
 * rectangle has a platform fill and a wall outline, plus a door line just inside the front edge
 * and, for FRONT_REAR doors, one inside the rear edge. update() resolves the three colors and
 * computes the bounds from the rotated corners. paintFigure() only uses those colors, so update()
 * must run before painting for the colors to reflect the model. The door color is derived from the
 * resolved platform color.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.internal.util.ColorUtils;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ElevatorDoorsConfiguration;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class ElevatorFigure extends AbstractFigure {

    private Elevator elevator;
    private FigureColor wallColor = new FigureColor();
    private FigureColor platformColor = new FigureColor();
    /**
     * Holds the door-line color, derived from the platform RGB in update().
     */
    private FigureColor derivedColor = new FigureColor();

    private static final int doorLineWidth = 2;

    private static final Set<String> relevantProperties = Utilities.createHashSet(
            "x", "y", "Width", "Height", "Depth",
            "Wall Color", "Platform Color", "Line Width", "Rotation",
            "Elevator doors configuration");

    public ElevatorFigure(Elevator elevator) {
        super(elevator);
        this.elevator = elevator;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void paintFigure(Graphics g) {
        // The state is saved so the translate, rotate and line width set below are undone by
        // popState() at the end.
        g.pushState();
        g.setAntialias(SWT.ON);

        DrawUtilities.translateGraphics(g, elevator, 1);
        DrawUtilities.rotateGraphics(g, elevator.getRotation());

        float w = (float) ScaleUtilities.toPixels(elevator, elevator.getWidth());
        // Depth, not Height, gives the vertical extent of the drawn rectangle.
        float h = (float) ScaleUtilities.toPixels(elevator, elevator.getDepth());

        Path p = new Path(null);
        // The rectangle is centred on the origin, which after the translation is the elevator's
        // position.
        p.addRectangle(-w / 2, -h / 2, w, h);
        g.setLineWidth(1);
        if (platformColor.isVisible()) {
            platformColor.setBackground(g);
            g.fillPath(p);
        }

        if (wallColor.isVisible()) {
            wallColor.setForeground(g);
            g.setLineWidth((int) elevator.getLineWidth());
            g.drawPath(p);
        }
        p.dispose();

        if (derivedColor.isVisible()) {

            derivedColor.setForeground(g);
            g.setLineWidth(doorLineWidth);

            Path pDoor = new Path(null);
            // Pulls the door line inside the wall stroke; for example, a line width of 6 gives a
            // margin of 4 + 3 = 7.
            int derivedMargin = 4 + (int) (elevator.getLineWidth() / 2);

            // The front door line lies along the +h/2 edge.
            pDoor.moveTo(-w / 2F + derivedMargin, h / 2F - derivedMargin);
            pDoor.lineTo(w / 2F - derivedMargin, h / 2F - derivedMargin);
            g.drawPath(pDoor);
            pDoor.dispose();

            if (elevator.getDoorsConfiguration() == ElevatorDoorsConfiguration.FRONT_REAR) {
                pDoor = new Path(null);
                pDoor.moveTo(-w / 2F + derivedMargin, -h / 2F + derivedMargin);
                pDoor.lineTo(w / 2F - derivedMargin, -h / 2F + derivedMargin);
                g.drawPath(pDoor);
                pDoor.dispose();
            }
        }

        g.popState();
    }

    @Override
    public void update() {
        // The default color is used only when both the color and the material are null. A material
        // with no color passes a null color on to createColor.
        Integer usedWallColor = elevator.getWallColor() == null && elevator.getWallMaterial() == null ?
                ModelDefaultValues.DEFAULT_ELEVATOR_WALL_COLOR :
                elevator.getWallColor();
        Integer usedPlatformColor = elevator.getPlatformColor() == null && elevator.getPlatformMaterial() == null ?
                ModelDefaultValues.DEFAULT_ELEVATOR_PLATFORM_COLOR :
                elevator.getPlatformColor();

        wallColor.createColor(this, usedWallColor, elevator.getLineMaterial());
        platformColor.createColor(this, usedPlatformColor, elevator.getFillMaterial());

        // Reads the platform color just created, so it must follow the platformColor.createColor
        // call.
        int derivedColorValue = ColorUtils.deriveColor(platformColor.getColor().getRed(), platformColor.getColor().getGreen(), platformColor.getColor().getBlue());
        derivedColor.createColor(this, derivedColorValue, null);

        double w = ScaleUtilities.toPixels(elevator, elevator.getWidth());
        double h = ScaleUtilities.toPixels(elevator, elevator.getDepth());

        double zoomFactor = 1.0;

        // Corners are pushed 1 unit outward, rotated about the origin and then moved to the model
        // position. The bounds of those points are then widened by 5 on every side. For example,
        // an unrotated 40×20 elevator at (100, 50) spans x 79..121 and y 39..61 before the expand.
        double lw = 1.0 * zoomFactor;
        double xClip1 = -w / 2 - lw;
        double yClip1 = -h / 2 - lw;
        double xClip2 = w / 2 + lw;
        double yClip2 = h / 2 + lw;

        double[] tmpPoints = new double[]{
                xClip1, yClip1,
                xClip2, yClip1,
                xClip2, yClip2,
                xClip1, yClip2};

        Utilities.rotatePoints(tmpPoints, elevator.getRotation(), 0, 0);

        Utilities.translatePoints(tmpPoints, elevator.getX() * zoomFactor, elevator.getY() * zoomFactor);

        Utilities.findBoundsOfPoints(this.bounds, tmpPoints);
        this.bounds.expand(5, 5);
    }
}
