/*
 * Edits a single geo-located point that connections can attach to. With a projection, the position
 * is derived from the model's latitude and longitude, projected to screen XY and then made
 * absolute, and setPosition runs the reverse path. Without a projection, the model's X and Y are
 * used directly. connect uses the resulting position to attach or detach the hanging ends of the
 * connections given through setHangingConnections.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableGISPoint extends AbstractEditableGIS<GISPoint> implements ConnectionConnectable {

    private PrecisionPoint        cachedPoint = new PrecisionPoint();
    /**
     * Reused by every connect call and rebuilt there, so its earlier contents never matter.
     */
    private PrecisionRectangle     hitArea     = new PrecisionRectangle();
    /**
     * Empty until setHangingConnections replaces it, so connect does nothing before then; the
     * given set is kept by reference.
     */
    private Set<IHangingConnection> hangingConnections = Collections.emptySet();

    public EditableGISPoint(GISPoint model) {
        super(model);
    }

    @Override
    public double getX() {
        if (getProjection() != null) {
            double latitude = model.getLatitude();
            double longitude = model.getLongitude();

            double[] latLon = {latitude, longitude};
            // Each getX call repeats the full projection, and getY does the same work to read
            // index 1.
            Utilities.convertToXY(latLon, getProjection());
            Utilities.convertToAbsolute(latLon, getGISMap());
            return latLon[0];
        } else {
            return super.getX();
        }
    }

    @Override
    public double getY() {
        if (getProjection() != null) {
            double latitude = model.getLatitude();
            double longitude = model.getLongitude();

            double[] latLon = {latitude, longitude};
            Utilities.convertToXY(latLon, getProjection());
            Utilities.convertToAbsolute(latLon, getGISMap());
            return latLon[1];
        } else {
            return super.getY();
        }
    }


    @Override
    public void setX(double x) {
        // Goes through setPosition, so the latitude and longitude are both rewritten from the
        // recomputed Y.
        setPosition(x, getY());
    }

    @Override
    public void setY(double y) {
        setPosition(getX(), y);
    }

    @Override
    public Point getPosition() {
        // A fresh point is built on each call, so changing it does not move the element.
        return new PrecisionPoint(getX(), getY());
    }

    @Override
    public void setPosition(double x, double y) {
        if (getProjection() != null) {
            double[] latLon = {x, y};
            // The reverse of getX: absolute coordinates become map-relative first, then relative
            // XY becomes lat/lon.
            Utilities.convertToRelative(latLon, getGISMap());
            Utilities.convertToLatLon(latLon, getProjection());
            model.setLatitude(latLon[0]);
            model.setLongitude(latLon[1]);
        } else {
            model.setX(x);
            model.setY(y);
        }
    }

    @Override
    public void connect(Set<OMAbstractModelElement> elements) {
        double tolerance = ConnectionHelper.getTolerance(getOrigin());

        // A zero-size box is expanded by the tolerance on each side; for example, point (100, 50)
        // with tolerance 5 gives x 95..105 and y 45..55.
        hitArea.setPreciseLocation(getX(), getY());
        hitArea.setPreciseSize(0, 0);

        hitArea.expand(tolerance, tolerance);

        for (IHangingConnection hangingConnection : hangingConnections) {
            // Every hanging connection must be an EditableGISRoute, or this cast fails.
            EditableGISRoute connection = (EditableGISRoute) hangingConnection;
            if (connection.isSourceHanging()) {
                if (hitArea.contains(connection.getSourcePoint())) {
                    connection.setSource((IConnectable) getOrigin());
                } else {
                    if (((IConnection) connection.getModel()).getSource() == getOrigin()) {
                        connection.setSource(null);
                    }
                }
            }
            if (connection.isTargetHanging()) {
                if (hitArea.contains(connection.getTargetPoint())) {
                    connection.setTarget((IConnectable) getOrigin());
                } else {
                    if (((IConnection) connection.getModel()).getTarget() == getOrigin()) {
                        connection.setTarget(null);
                    }
                }
            }
        }
    }

    @Override
    public void drop(Set<OMAbstractModelElement> elements) {

    }

    @Override
    public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
        this.hangingConnections = hangingConnections;
    }

}
