/*
 * Draws a wall as a stroked path built from the model's segments, optionally closed, then fills it
 * solid, hatched or not at all according to its filling type. update rebuilds the cached path and
 * the bounds, and paintFigure only replays that path under a translation to the wall's x/y.
 * containsPoint tests filled walls against the bounds and stroked ones by distance. The path is a
 * native resource owned by this figure: update disposes the old one before building a new one, and
 * dispose releases the last.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.RoadSegmentUtilities;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;

public class WallFigure extends AbstractShapeFigure
{
    private static final HashSet<String> relevantProperties = Utilities.createHashSet(
            "x",
            "y",
            "pointlist changed",
            "Connection Source",
            "Connection Target",
            "Line Width",
            "Line Color",
            "Line Style",
            "Wall Filling Type",
            "Polyline closed");

    private Wall wall;
    /**
     * Built in local coordinates by update and null until then, so paintFigure needs update to
     * have run.
     */
    private Path path;

    public WallFigure(Wall wall)
    {
        super(wall);
        this.wall = wall;
    }

    @Override
    protected void paintFigure(Graphics graphics)
    {
        graphics.setAntialias(SWT.ON);
        graphics.translate((float) wall.getX(), (float) wall.getY());
        LineAttributes lineAttributes = new LineAttributes((float) wall.getLineWidth());

        lineAttributes.join = SWT.JOIN_MITER;
        // Caps miter joins at 3 times the line width, so very sharp corners do not extend without
        // limit.
        lineAttributes.miterLimit = (float) 3;
        graphics.setLineAttributes(lineAttributes);

        // With neither a color nor a material, nothing is drawn, not even the fill. A material
        // pattern takes precedence over the color for both stroke and fill.
        if (wall.getLineColor() != null || wall.getLineMaterial() != null)
        {
            if (wall.getLineMaterial() != null)
            {
                Pattern pattern = Utilities.getPatternForMaterial(wall.getLineMaterial(), getAlpha());
                graphics.setForegroundPattern(pattern);
                graphics.drawPath(path);
            }
            else if (lineColor != null)
            {
                graphics.setForegroundColor(lineColor);
                graphics.setAlpha(lineColorAlpha);
                graphics.drawPath(path);
            }

            switch (ModelUtilities.getFillingType(wall))
            {
                case SOLID_FILL:
                {
                    if (wall.getLineMaterial() != null)
                    {
                        Pattern pattern = Utilities.getPatternForMaterial(wall.getLineMaterial(), getAlpha());
                        graphics.setBackgroundPattern(pattern);
                    }
                    else if (lineColor != null)
                    {
                        graphics.setBackgroundColor(lineColor);
                        graphics.setAlpha(lineColorAlpha);
                    }
                    graphics.fillPath(path);
                    break;
                }
                case HATCHED_AREA:
                {
                    // Hatching is drawn by DrawUtilities whether a color or a material passed the
                    // outer check.
                    DrawUtilities.fillHatchedPath(graphics, path);
                    break;
                }
                case NO_FILL:
                    break;
            }
        }
    }

    @Override
    public Set<String> getRelevantProperties()
    {
        return relevantProperties;
    }

    @Override
    public void update()
    {
        // Each update replaces the path, so the previous native one is released first.
        if (path != null && !path.isDisposed())
            path.dispose();

        path = new Path(null);
        DrawUtilities.addSegmentsToPath(path, wall.getSegments(), 1.0);

        if (wall.isClosed())
            path.close();

        Utilities.findBoundsOfPath(bounds, path);

        double angle = Utilities.getMiterAngle(wall.getSegments(), wall.isClosed());
        // Margin of 5 plus the miter overhang, half the line width over the sine of the angle from
        // getMiterAngle. Example: width 4 with a sine of 1 gives 5 + 2 = 7; with a sine of 0.5 it
        // gives 5 + 4 = 9.
        float expand = (float) (5. + wall.getLineWidth() / 2. / Math.sin(angle));
        bounds.expand(expand, expand);
        // The bounds were found on the local path, so they are shifted by the wall's position
        // afterward, matching the translation in paintFigure.
        bounds.translate(wall.getX(), wall.getY());

        createLineColor(wall.getLineColor());
    }

    @Override
    public boolean containsPoint(double x, double y, int tolerance)
    {
        // A filled wall is hit anywhere in its bounds rectangle, margin included, and the
        // tolerance is not used.
        if (ModelUtilities.getFillingType(wall) != WallFillingTypeEnum.NO_FILL)
            return bounds.contains(x, y);
        else if (wall.getLineColor() != null || wall.getLineMaterial() != null)
        {
            // Half the line width plus the tolerance; e.g. width 4 and tolerance 2 give 4. An
            // unfilled wall with neither color nor material is never hit.
            double threshold = wall.getLineWidth() / 2. + tolerance;
            return RoadSegmentUtilities.isPointNearShape(wall, x, y, threshold);
        }
        return false;
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // Releases the path built by the last update, if one exists and is still live.
        if (path != null && !path.isDisposed())
            path.dispose();
    }
}
