/*
 * Two-point editable for graphical elements that store a position plus an offset (dX, dY) to a
 * second point. Points are relative to the element's position: point 0 is always the origin and
 * point 1 is the offset. Moving point 0 shifts the element and adjusts the offset so point 1 keeps
 * its place, while moving point 1 changes only the offset. Adding or removing points is refused.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IDifference;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractDifferenceEditable<T extends AbstractGraphicalElement & IDifference>
        extends AbstractOriginableEditable<T> implements IPointable {

    public AbstractDifferenceEditable(T model) {
        super(model);
    }

    @Override
    public Point getPoint(int idx) {
        return getPrecisePoint(idx);
    }

    public PrecisionPoint getPrecisePoint(int idx) {
        // Point 0 is always (0,0) because points are relative to the model's X/Y.
        if (idx == 0) {
        	PrecisionPoint origin = new PrecisionPoint();
            return origin;
        }

        if (idx == 1) {
        	PrecisionPoint diff = new PrecisionPoint(model.getDX(), model.getDY());
            return diff;
        }

        // Only indexes 0 and 1 exist; any other index throws.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void setPoint(double x, double y, int idx) {
        // Example: position (10,10) and offset (50,20); setPoint(5,-2,0) gives position (15,8) and
        // offset (45,22), so the second point stays at (60,30).
        if (idx == 0) { // change position of whole marker
            model.setX(model.getX() + x);
            model.setY(model.getY() + y);
            model.setDX(model.getDX() - x);
            model.setDY(model.getDY() - y);
        } else if (idx == 1) { // change difference point of marker
            model.setDX(x);
            model.setDY(y);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setPoint(Point p, int idx) {
        // preciseX/preciseY keep fractional coordinates when p is a PrecisionPoint.
        setPoint(p.preciseX(), p.preciseY(), idx);
    }

    @Override
    public int getPointsCount() {
        return 2;
    }

    @Override
    public PointList getPoints() {
        PointList r = new PointList();
        r.addPoint(getPoint(0));
        r.addPoint(getPoint(1));
        return r;
    }

    @Override
    public void setPoints(PointList p) {
        if (p.size() != 2) {
            throw new IllegalArgumentException("Line should have exactly two points");
        }
        // The first point is read relative to the current position and the offset becomes last
        // minus first, e.g. first (4,6) and last (10,6) move the element by (4,6) and set the
        // offset to (6,0).
        model.setX(model.getX() + p.getFirstPoint().x);
        model.setY(model.getY() + p.getFirstPoint().y);
        model.setDX(p.getLastPoint().x - p.getFirstPoint().x);
        model.setDY(p.getLastPoint().y - p.getFirstPoint().y);
    }

    @Override
    public void removePoint(int idx) {
        throw new UnsupportedOperationException("Can't remove a point from the line");
    }

    @Override
    public void addPoint(double x, double y) {
        throw new UnsupportedOperationException("Can't add a point from the line");
    }

    @Override
    public void addPoint(Point p) {
        throw new UnsupportedOperationException("Can't add a point from the line");
    }
}
