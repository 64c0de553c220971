/*
 * Draws a GIS point marker: a circle of the model's radius around the point, then a pin-shaped
 * path with a small dot in its head. The position comes from the model's latitude and longitude,
 * run through the map projection when one is set, and otherwise from the model's x/y. update
 * refreshes the colors, projection, bounds and visibility, and it must run before the position is
 * read, because getScreenX/getScreenY depend on the projection it sets. zoomChanged stores the
 * zoom and calls update. Painting and bounds both divide sizes by that zoom.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.GISUtils;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;

public class GISPointFigure extends AbstractGISFigure<GISPoint> implements ZoomListener {

    /**
     * Last value passed to zoomChanged, and 1 until then. Both paintFigure and update divide the
     * marker's dimensions by it, so at zoom 2 the pin radius of 9 is drawn as 4.5.
     */
    private double zoom = 1;

    public GISPointFigure(GISPoint presentation) {
        super(presentation);
    }

    @Override
    protected void paintFigure(Graphics g) {
        // The position is computed with the projection as it stood at the last update, so a paint
        // before any update uses the model's plain x/y.
        float x = Utilities.doubleToInteger(getScreenX());
        float y = Utilities.doubleToInteger(getScreenY());

        clipGisBorders(g);

        g.setAntialias(SWT.ON);
        g.setLineWidth(1);

        // Translation comes before scaling so the origin lands on the point in unscaled
        // coordinates; only the marker geometry drawn afterwards is shrunk by 1/zoom.
        g.translate(x, y);
        g.scale(1d / zoom);

        // Pin geometry: the head radius r is 9, the inner dot radius r1 is 3, and the head
        // diameter h is 18.
        int r = 9;
        int r1 = 3;
        int h = 2 * r;

        Path p = new Path(null);
        p.moveTo(0, 0);
        // The bounding box (-9,-27,18,18) is a circle centred at (0,-18). The arc starts at 210°
        // and sweeps 240° clockwise over the top to 330°. The path begins and ends at the tip
        // (0,0), giving a teardrop whose tip sits on the point.
        p.addArc(-r, -h - r, h, h, 210, -240);
        p.lineTo(0, 0);
        p.close();

        Pattern fillPattern;
        Pattern outlinePattern;
        Color lightColor;
        Color darkColor;
        Color ovalColor;
        MaterialEnum mat;
        int lineAlpha, fillAlpha;
        Color fill, outline;

        // Temp figures use the gray variants, full alpha and no material. Other figures take the
        // pin colors by alpha and ignored state, and take the line and fill colors and alphas
        // prepared by update.
        if (isTempFigure()) {
            fillPattern = FigurePatterns.GIS_POINT_FILL.getGrayPattern();
            outlinePattern = FigurePatterns.GIS_POINT_OUTLINE.getGrayPattern();
            lightColor = FigureColors.GIS_POINT_LIGHT.getColor(true);
            darkColor = FigureColors.GIS_POINT_DARK.getColor(true);
            ovalColor = FigureColors.GIS_POINT_OVAL.getColor(true);
            mat = null;
            lineAlpha = fillAlpha = 255;
            outline = ColorConstants.darkGray;
            fill = ColorConstants.gray;
        } else {
            fillPattern = FigurePatterns.GIS_POINT_FILL.getPattern(getAlpha());
            outlinePattern = FigurePatterns.GIS_POINT_OUTLINE.getPattern(getAlpha());
            lightColor = FigureColors.GIS_POINT_LIGHT.getColor(isIgnored());
            darkColor = FigureColors.GIS_POINT_DARK.getColor(isIgnored());
            ovalColor = FigureColors.GIS_POINT_OVAL.getColor(isIgnored());
            mat = model.getLineMaterial();
            outline = lineColor;
            fill = fillColor;
            lineAlpha = lineColorAlpha;
            fillAlpha = fillColorAlpha;
        }

        g.setBackgroundColor(lightColor);
        g.setForegroundColor(darkColor);

        int radiusX = model.getRadius();
        int radiusY = radiusX;

        // With no fill color the radius circle is left unfilled; the outline below is still drawn.
        if (fill != null) {
            g.setBackgroundColor(fill);
            g.setAlpha(fillAlpha);
            g.fillOval(-radiusX, -radiusY, 2 * radiusX, 2 * radiusY);
        }
        Utilities.applyLineStyle(g, model.getLineStyle(), model.getLineWidth());
        g.setLineWidthFloat((float) model.getLineWidth());

        // A line material takes precedence over the outline color, and it uses the figure alpha
        // rather than lineAlpha.
        if (mat != null) {
            g.setForegroundPattern(Utilities.getPatternForMaterial(mat, getAlpha()));
            g.drawOval(-radiusX, -radiusY, 2 * radiusX, 2 * radiusY);
        } else if (outline != null) {
            g.setForegroundColor(outline);
            g.setAlpha(lineAlpha);
            g.drawOval(-radiusX, -radiusY, 2 * radiusX, 2 * radiusY);
        }

        // The model's line style, width and alpha are reset here, before the pin, so only the
        // radius circle carries the model's line settings.
        Utilities.dropLineStyle(g);
        g.setLineWidth(1);
        g.setAlpha(getAlpha());
        g.setBackgroundPattern(fillPattern);
        g.setForegroundPattern(outlinePattern);
        g.fillPath(p);
        g.drawPath(p);

        g.setBackgroundColor(ovalColor);
        g.setForegroundColor(ovalColor);
        // The y value -h - r + r - r1 works out to -21, so the 6×6 dot is centred at (0,-18), the
        // centre of the pin head's arc.
        g.fillOval(-r1, -h - r + r - r1, 2 * r1, 2 * r1);
        g.drawOval(-r1, -h - r + r - r1, 2 * r1, 2 * r1);

        // A new Path is created on every paint, so it is disposed here to release its native
        // resource.
        p.dispose();
    }

    @Override
    public void update() {
        createLineColor(model.getLineColor());
        createFillColor(model.getFillColor());

        double scale = 1 / zoom;

        // The extents cover the pin and the radius circle. With radius 5 and zoom 1 the width is
        // 36 and the height is 50, and the top edge sits 35 above the point: 30 + radius, which
        // clears the pin head top at -27 and the circle top at -5.
        double width = 26 + 2 * model.getRadius();
        double height = 40 + 2 * model.getRadius();

        width *= scale;
        height *= scale;

        // The projection has to be assigned before the bounds below are computed, because
        // getScreenX/getScreenY read it.
        GISMap map = getGISMap();
        if (map != null) {
            Utilities.findPreciseBounds(gisBounds, map);
            projection = GISUtils.createProjection(map);
        } else {
            projection = null;
        }

        bounds.x = (int) Math.round(getScreenX() - width / 2d);
        bounds.y = (int) Math.round(getScreenY() - (30 + model.getRadius()) * scale);
        bounds.width = (int) Math.floor(width);
        bounds.height = (int) Math.floor(height);

        // Without a map the point is always visible. With a map it is visible only if its bounds
        // overlap the map bounds.
        boolean visible = map == null || gisBounds.contains(bounds) ||
                bounds.contains(gisBounds) ||
                bounds.intersects(gisBounds);

        setVisible(visible);

        // A hidden point collapses its bounds to zero size at the map's origin.
        if (!visible) {
            bounds.setBounds(gisBounds);
            bounds.setSize(0, 0);
        }
    }

    /**
     * Returns the model x. When a projection exists it instead returns the x of the
     * latitude/longitude pair, first converted to map XY and then made absolute against the map.
     * getScreenY repeats the same projection and takes index 1.
     */
    private double getScreenX() {
        double x = model.getX();

        GISMap map = getGISMap();

        if (projection != null) {
            double lat = model.getLatitude();
            double lng = model.getLongitude();

            double[] vec = new double[]{lat, lng};
            Utilities.convertToXY(vec, projection);
            Utilities.convertToAbsolute(vec, map);

            x = vec[0];
        }
        return x;
    }

    private double getScreenY() {
        double y = model.getY();

        GISMap map = getGISMap();

        if (projection != null) {
            double lat = model.getLatitude();
            double lng = model.getLongitude();

            double[] vec = new double[]{lat, lng};
            Utilities.convertToXY(vec, projection);
            Utilities.convertToAbsolute(vec, map);

            y = vec[1];
        }
        return y;
    }

    /**
     * Any zoom change immediately recomputes the bounds at the new scale.
     */
    @Override
    public void zoomChanged(double scale) {
        zoom = scale;
        update();
    }

    /**
     * With a map, clicks outside the map bounds never hit the point, even where the marker
     * overlaps the map edge.
     */
    @Override
    public boolean containsPoint(double x, double y, int threshold) {
        if (getGISMap() != null && !gisBounds.contains(x, y)) {
            return false;
        }
        return super.containsPoint(x, y, threshold);
    }

    /**
     * Model property names returned by getRelevantProperties.
     */
    private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[]{
            "x", "y", "Radius", "Color", "Fill Color", "Line Color",
            "Line Width", "Line Style", "Latitude", "Longitude",
            "Rotation"
    });

    @Override
    public Set<String> getRelevantProperties() {
        return RELEVANT_PROPERTIES;
    }

}
