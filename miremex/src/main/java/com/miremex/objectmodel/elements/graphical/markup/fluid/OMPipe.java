package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;

/**
 * The pipe path is a list of OMPoint3D, so each point has a height; the diameter sets the pipe's
 * cross-section.
 */
public interface OMPipe extends IPolylineModel3D, OMAbstractFluidMarkup {
    double getDiameter();

    void setDiameter(double value);

    /**
     * Retrieves the point and height list of the element.
     */
    @Override
    OMPointList<OMPoint3D> getPointList();

    /**
     * Sets the point and height list of the element.
     */
    @Override
    void setPointList(OMPointList<OMPoint3D> value);
}
