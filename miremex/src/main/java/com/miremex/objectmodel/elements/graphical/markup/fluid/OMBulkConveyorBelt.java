/*
 * Declares a bulk conveyor belt as a fluid markup element laid along a three-dimensional polyline,
 * with optional control points, optional stands at a set level, and a width of its own.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.markup.IStandDrawable;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;

public interface OMBulkConveyorBelt extends IPolylineModel3D, IStandDrawable, OMAbstractFluidMarkup, IControlPoints {
    @Override
    boolean isControlPoints();

    @Override
    void setControlPoints(boolean value);

    /**
     * IStandDrawable supplies this stand flag and the stands level declared below.
     */
    @Override
    boolean isDrawStands();

    @Override
    void setDrawStands(boolean value);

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

    @Override
    double getStandsLevel();

    @Override
    void setStandsLevel(double value);

    /**
     * Width is declared here rather than inherited.
     */
    double getWidth();

    void setWidth(double value);
}
