package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collection;

/**
 * Area markup defined by a list of 2D points, open or closed, that joins other elements through
 * connections.
 */
public interface OMAbstractPolygonMarkup extends IPolylineModel<OMPoint2D>, IConnectable, OMAbstractAreaMarkup {

    /**
     * <p>Returns <code>true</code> if this polygon is closed.</p>
     *
     * @return <code>true</code> if polygon is closed
     */
    boolean isClosed();

    /**
     * Incoming and outgoing connections come back as separate collections.
     */
    @Override
    Collection<IConnection> getIncomingConnections();

    @Override
    Collection<IConnection> getOutgoingConnections();

    /**
     * <p>Returns the points that make up this element.</p>
     *
     * @return points that make up this element
     */
    @Override
    OMPointList<OMPoint2D> getPointList();

    /**
     * <p>Sets the points that make up this element.</p>
     *
     * @param pointList new points that make up this element
     */
    @Override
    void setPointList(OMPointList<OMPoint2D> pointList);
}
