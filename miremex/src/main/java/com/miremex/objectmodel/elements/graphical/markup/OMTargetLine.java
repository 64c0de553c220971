/*
 * Declares a level line element whose geometry is a polyline of two-dimensional points, narrowing
 * IPolylineModel's point list accessors to OMPointList of OMPoint2D.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

public interface OMTargetLine extends IPolylineModel<OMPoint2D>, OMAbstractLevelLineElement {
    /**
     * Retrieves line's points
     */
    @Override
    OMPointList<OMPoint2D> getPointList();

    /**
     * Sets line's points
     */
    @Override
    void setPointList(OMPointList<OMPoint2D> value);
}
