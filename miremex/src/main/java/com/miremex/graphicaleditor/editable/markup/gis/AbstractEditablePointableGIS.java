/*
 * Base for geo-located markup built from a point list, such as regions. When a projection exists,
 * the model points are lat/lon pairs, and convertCoordsFromOM and convertCoordsToOM map single
 * points between them and screen XY. setPosition moves the whole shape by projecting every point
 * to XY, translating it and projecting it back. Without a projection, the calls fall through to
 * the plain XY behavior of the superclass. updateIndexes fills a shared index list from a
 * simplified point list for the current map.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.EclipsePrecisionPointList;
import com.bbn.openmap.proj.Projection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractEditablePointableGIS<T extends AbstractPointableGIS> extends AbstractEditableGIS<T>
    implements IOriginable, IPointablePolylineModel {

    private List<Integer>        indexes     = new ArrayList<>();
    private PrecisionPoint       cachedPoint = new PrecisionPoint();
    private GPrecisionPoint      cachedGPoint = new GPrecisionPoint();

    public AbstractEditablePointableGIS(T model) {
        super(model);
    }

    @Override
    public double getX() {
        // With a projection, X is what Utilities.convertToAbsolute makes of the relative point (0,
        // 0) for the current map, so it does not depend on the shape's own points.
        if (getProjection() != null) {
            double[] res = {0, 0};
            Utilities.convertToAbsolute(res, getGISMap());
            return res[0];
        } else {
            return super.getX();
        }
    }

    @Override
    public double getY() {
        if (getProjection() != null) {
            double[] res = {0, 0};
            Utilities.convertToAbsolute(res, getGISMap());
            return res[1];
        } else {
            return super.getY();
        }
    }

    @Override
    public void setX(double x) {
        // With a projection, moves along a single axis are ignored, and moving goes through
        // setPosition instead.
        if (getProjection() == null) {
            super.setX(x);
        }
    }

    @Override
    public void setY(double y) {
        if (getProjection() == null) {
            super.setY(y);
        }
    }

    @Override
    public void setPosition(double x, double y) {
        if (getProjection() != null) {
            // The deltas are in screen units, so the lat/lon points are projected to XY before
            // they are shifted.
            double dx = x - getX();
            double dy = y - getY();

            PointList screenPoints = EclipseGeometry.fromPointList(getOrigin().getPointList());
            Utilities.convertToXY(screenPoints, getProjection());

            if (screenPoints instanceof EclipsePrecisionPointList) {
                ((EclipsePrecisionPointList) screenPoints).translate(dx, dy);
            } else {
                // Plain point lists hold ints, so the delta is truncated; for example, 2.7 becomes
                // 2.
                screenPoints.translate((int) dx, (int) dy);
            }
            Utilities.convertToLatLon(screenPoints, getProjection());
            setPoints(screenPoints);
        } else {
            super.setPosition(x, y);
        }
    }

    @Override
    public Point getPosition() {
        return super.getPosition();
    }

    @Override
    public Point convertCoordsFromOM(Point srcPoint) {
        Projection projection = getProjection();

        if (projection == null) {
            return srcPoint;
        }

        // A PrecisionPoint argument is converted in place and returned; any other point is copied
        // first.
        PrecisionPoint outPoint = (srcPoint instanceof PrecisionPoint) ? (PrecisionPoint) srcPoint : new PrecisionPoint(srcPoint);

        Utilities.convertToXY(outPoint, projection);

        return outPoint;
    }

    @Override
    public OMPoint convertCoordsToOM(OMPoint srcPoint) {
        Projection projection = getProjection();

        if (projection == null) {
            return srcPoint;
        }

        // An OMPoint2D argument is overwritten in place; any other point is copied into a
        // GPrecisionPoint first.
        final OMPoint2D outPoint = (srcPoint instanceof OMPoint2D) ? (OMPoint2D) srcPoint : new GPrecisionPoint(srcPoint);

        double[] pointArray = {outPoint.getX(), outPoint.getY()};

        // Index 0 receives the latitude and index 1 the longitude, which are then stored back as X
        // and Y.
        Utilities.convertToLatLon(pointArray, projection);

        outPoint.setX(pointArray[0]);
        outPoint.setY(pointArray[1]);
        return outPoint;
    }

    /**
     * Replaces one point, given in model coordinates, and writes the whole list back through
     * setPoints; the index must address an existing point.
     */
    public void setLatLon(Point latLon, int index) {
        PointList currentPoints = getPoints();
        currentPoints.setPoint(latLon, index);
        setPoints(currentPoints);
    }

    public void updateIndexes() {
        GISMap gisMap = getGISMap();

        // Without a map, the previous indexes are kept unchanged.
        if (gisMap != null) {
            indexes.clear();
            GISUtils.getSimplifiedPointList(gisMap, (GPrecisionPointList) model.getPointList(), indexes);
        }
    }

    /**
     * Returns the live list that updateIndexes clears and refills in place.
     */
    public List<Integer> getIndexes() {
        return indexes;
    }
}
