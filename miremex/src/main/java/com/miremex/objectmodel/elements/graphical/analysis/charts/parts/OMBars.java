/*
 * A chart part holding a DirectionEnum for the bars and a double relative width.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

public interface OMBars extends OMAbstractPropertyPart {
    DirectionEnum getDirection();

    void setDirection(DirectionEnum value);

    double getRelativeWidth();

    void setRelativeWidth(double value);
}
