/*
 * Flow-statistics line element on a level, storing its extent as DX/DY offsets plus a left, right
 * or both direction; getEngineDestroyMethodName has no setter.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelLineElement;

public interface OMFlowStatistics extends IDifference, OMAbstractLevelLineElement {

    double getDX();
    void setDX(double dx);

    double getDY();
    void setDY(double dy);

    FlowStatisticsDirectionEnum getDirection();
    void setDirection(FlowStatisticsDirectionEnum flowStatisticsDirectionEnum);

    String getEngineDestroyMethodName();
}
