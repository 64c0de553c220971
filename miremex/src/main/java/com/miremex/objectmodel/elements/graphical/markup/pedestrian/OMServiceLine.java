/*
 * Service unit laid out as a line with DX/DY extent and a bidirectional flag, on top of
 * queue-choice settings.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.IDifference;

public interface OMServiceLine extends IDifference, OMAbstractServiceUnit {

    boolean isBidirectional();
    void setBidirectional(boolean bidirectional);

    double getDX();
    void setDX(double dx);

    double getDY();
    void setDY(double dy);
}
