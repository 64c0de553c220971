package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IClosed;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;

/**
 * Polyline wall with 3D points, so each point carries a height. The closed and control-point flags
 * come from IClosed and IControlPoints.
 */
public interface OMWall extends IClosed, IPolylineModel3D, OMAbstractWall, IControlPoints {
    @Override
    boolean isClosed();

    @Override
    void setClosed(boolean value);

    @Override
    boolean isControlPoints();

    @Override
    void setControlPoints(boolean value);

    /**
     * Retrieves the point and height list of the element.
     */
    @Override
    OMPointList getPointList();

    /**
     * Sets the point and height list of the element.
     */
    @Override
    void setPointList(OMPointList value);
}
