/*
 * Contract shared by queue paths, generic over point type so OMQueueLine (OMPoint2D) and
 * OMQueueSerpentine (OMPoint3D) share capacity, point-list and reversal settings.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

public interface OMAbstractQueuePath<PT extends OMPoint> extends IPolylineModel<PT>, OMAbstractServicesElement {

    /**
     * Capacity is a String, kept beside the separate limitedCapacity flag.
     */
    String getCapacity();
    void setCapacity(String capacity);

    boolean isLimitedCapacity();
    void setLimitedCapacity(boolean limitedCapacity);

    OMPointList<PT> getPointList();
    void setPointList(OMPointList<PT> pointList);

    boolean isReversed();
    void setReversed(boolean reversed);
}
