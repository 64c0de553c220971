/*
 * Declares a curve as a polyline that also carries a boolean control-points flag from
 * IControlPoints.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;

public interface OMCurve extends IControlPoints, OMPolyline {

    @Override
    public boolean isControlPoints();

    /**
     * @see #isControlPoints()
     */
    @Override
    public void setControlPoints(boolean value);
}
