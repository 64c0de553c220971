/*
 * Converts JTS geometries into presentation shapes and hands them to a ShapeAnimator, which shows,
 * hides and clears them in the chosen shape group. The style setters store the current line color,
 * style, width and fill, and each add call reads them during conversion, so a setter affects only
 * geometries added afterwards. Conversion dispatches on the geometry type name: a polygon becomes
 * one filled polyline, a line string becomes one line per consecutive pair of points, and
 * collections recurse into their members. Any other type is logged as a warning and yields no
 * shapes. Setters and add methods return this so calls can be chained.
 */
package com.miremex.libraries.modules.core;

import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePolyLine;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

/**
 * Class for animating JTS Geometry or collection of geometries on the Animation panel
 */
public class JTSGeometryAnimator implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ShapeAnimator shapeAnimator = new ShapeAnimator();

    private Color lineColor = ColorConstants.CORNFLOWER_BLUE;
    private LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;
    private double lineWidth = 0.5;
    /**
     * The default fill has alpha 30 out of 255, so polygons are mostly transparent beneath their
     * outline.
     */
    private Color fillColor = new Color(100, 149, 237, 30);

    /**
     * Set line color for next geometry
     */
    public JTSGeometryAnimator setLineColor(Color lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public JTSGeometryAnimator setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        return this;
    }

    public JTSGeometryAnimator setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    /**
     * Set fill color for next polygon
     */
    public JTSGeometryAnimator setFillColor(Color fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    /**
     * Set the shape group where the geometry should be shown
     */
    public JTSGeometryAnimator setShapeGroup(ShapeGroup shapeGroup) {
        shapeAnimator.setShapeGroup(shapeGroup);
        return this;
    }

    public JTSGeometryAnimator addGeometries(Collection<? extends Geometry> geometries) {
        // Each geometry is converted with the styles current at this call, in the collection's
        // iteration order.
        geometries.forEach(this::addGeometry);
        return this;
    }

    public JTSGeometryAnimator addGeometry(Geometry geometry) {
        List<Shape> shapes = toShapes(geometry);
        shapeAnimator.addShapes(shapes);
        return this;
    }

    public JTSGeometryAnimator addGeometry(Geometry geometry, Consumer<Shape> onClick) {
        // The click handler is attached only when the geometry is itself a polygon; line strings
        // and collection members get none.
        List<Shape> shapes = toShapes(geometry, onClick);
        shapeAnimator.addShapes(shapes);
        return this;
    }

    public JTSGeometryAnimator show() {
        shapeAnimator.show();
        return this;
    }

    public JTSGeometryAnimator hide() {
        shapeAnimator.hide();
        return this;
    }

    public void clear() {
        shapeAnimator.clear();
    }

    private List<Shape> toShapes(Geometry geometry, Consumer<Shape> onClick) {
        switch (geometry.getGeometryType()) {
            case "LineString":
                return toShapes((LineString)geometry);
            case "Polygon":
                return toShapes((Polygon)geometry, onClick);
            // JTS multi-geometries are GeometryCollection subclasses, so these three names share
            // one cast and one recursive path.
            case "MultiPolygon":
            case "MultiLineString":
            case "GeometryCollection":
                // Members are converted through the overload without a handler, so a polygon
                // inside a MultiPolygon is not clickable.
                return toShapes((GeometryCollection)geometry);
            default:
                // Unsupported types such as points give an empty list, so nothing reaches the
                // animator for them.
                Utilities.traceln("[WARNING] JTSGeometryAnimator - Unsupported geometry type: "
                        + geometry.getGeometryType());
                return Collections.emptyList();
        }
    }

    private List<Shape> toShapes(Geometry geometry) {
        switch (geometry.getGeometryType()) {
            case "LineString":
                return toShapes((LineString)geometry);
            case "Polygon":
                return toShapes((Polygon)geometry);
            case "MultiPolygon":
            case "MultiLineString":
            case "GeometryCollection":
                return toShapes((GeometryCollection)geometry);
            default:
                Utilities.traceln("[WARNING] JTSGeometryAnimator - Unsupported geometry type: "
                        + geometry.getGeometryType());
                return Collections.emptyList();
        }
    }

    private List<Shape> toShapes(GeometryCollection collection) {
        final List<Shape> shapes = new ArrayList<>();
        for (int i = 0; i < collection.getNumGeometries(); i++) {
            Geometry geometry = collection.getGeometryN(i);
            // Recursion handles nested collections to any depth, flattening all their shapes into
            // one list.
            shapes.addAll(toShapes(geometry));
        }
        return shapes;
    }

    private List<Shape> toShapes(Polygon polygon) {
        // JTSUtils builds the outline from the polygon; this method then applies fill and line
        // styling on top of it.
        ShapePolyLine shapePolyLine = JTSUtils.createPolyLine(polygon);
        // set shape properties
        shapePolyLine.setFillColor(fillColor);
        shapePolyLine.setLineColor(lineColor);
        shapePolyLine.setLineStyle(lineStyle);
        shapePolyLine.setLineWidth(lineWidth);
        return Collections.singletonList(shapePolyLine);
    }

    private List<Shape> toShapes(Polygon polygon, Consumer<Shape> onClick) {
        // JTSUtils is given a factory for an anonymous polyline whose onClick passes the shape
        // itself to the consumer and returns false.
        ShapePolyLine shapePolyLine = JTSUtils.createPolyLine(polygon, () ->  new ShapePolyLine() {
            public boolean onClick(double xReal, double yReal) {
                onClick.accept(this);
                return false;
            }
        });
        // set shape properties
        shapePolyLine.setFillColor(fillColor);
        shapePolyLine.setLineColor(lineColor);
        shapePolyLine.setLineStyle(lineStyle);
        shapePolyLine.setLineWidth(lineWidth);
        return Collections.singletonList(shapePolyLine);
    }

    private List<Shape> toShapes(LineString lineString) {
        final List<Shape> shapes = new ArrayList<>();
        Coordinate[] coordinates = lineString.getCoordinates();
        Coordinate first = null;
        // The first coordinate only primes first, so n coordinates give n−1 lines and fewer than
        // two give an empty list; for (0,0), (3,4), (5,4) the lines start at (0,0) with offset
        // (3,4) and at (3,4) with offset (2,0).
        for(Coordinate second : coordinates) {
            if(null == first) {
                first = second;
            } else {
                ShapeLine line = new ShapeLine();
                line.setX(first.x);
                line.setY(first.y);
                // The end point is stored as an offset from the start point, not as absolute
                // coordinates.
                line.setDx(second.x - first.x);
                line.setDy(second.y - first.y);

                line.setColor(lineColor);
                line.setLineStyle(lineStyle);
                line.setLineWidth(lineWidth);

                shapes.add(line);
                first = second;
            }
        }
        return shapes;
    }
}
