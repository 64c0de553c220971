/*
 * Makes a geo-located region a connection target, using the same attach and detach rules as
 * EditableGISPoint. The hit box is centred on the region's getX and getY. Under a projection,
 * these come from converting the relative point (0, 0) for the map, not from the region's own
 * points.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableGISRegion extends AbstractEditablePointableGIS<GISRegion> implements ConnectionConnectable {

    /**
     * Empty until set, so connect does nothing before setHangingConnections is called.
     */
    private Set<IHangingConnection>    hangingConnections = Collections.emptySet();

    public EditableGISRegion(GISRegion model) {
        super(model);
    }

    @Override
    public void connect(Set<OMAbstractModelElement> elements) {
        double tolerance = ConnectionHelper.getTolerance(getOrigin());
        // A new box is built on each call, so nothing carries over between calls.
        PrecisionRectangle hitArea = new PrecisionRectangle();
        hitArea.setPreciseLocation(getX(), getY());
        hitArea.setPreciseSize(0, 0);

        // Becomes a square twice the tolerance wide around that position; for example, tolerance 4
        // gives an 8 by 8 box.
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
