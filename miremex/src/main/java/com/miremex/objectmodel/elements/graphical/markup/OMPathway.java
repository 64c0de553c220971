package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

/**
 * Interface of a markup element describing the pathway.
 */
public interface OMPathway extends IPolylineModel<OMPoint2D>, OMAbstractLevelLineElement {

    /**
     * Returns points that make up the pathway.
     * @return points that form the pathway
     */
    @Override
    OMPointList<OMPoint2D> getPointList();

    /**
     * Sets points that make up the pathway.
     */
    @Override
    void setPointList(OMPointList<OMPoint2D> pointList);

}
