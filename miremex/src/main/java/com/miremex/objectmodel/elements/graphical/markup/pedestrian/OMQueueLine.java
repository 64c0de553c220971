/*
 * Two-dimensional queue path with a control-point flag, an overflow policy and a read-only line
 * width.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;

public interface OMQueueLine extends OMAbstractQueuePath<OMPoint2D>, IControlPoints {

    // from IControlPoints
    boolean isControlPoints();
    void setControlPoints(boolean controlPoints);

    ExceededQueuePolicyEnum getExceededQueuePolicy();
    void setExceededQueuePolicy(ExceededQueuePolicyEnum exceededQueuePolicyEnum);

    /**
     * Float line width with no setter declared.
     */
    float getLineWidth();
}
