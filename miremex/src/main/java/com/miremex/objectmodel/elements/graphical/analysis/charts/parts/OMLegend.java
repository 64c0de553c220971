/*
 * A chart part giving the legend a PlaceEnum side, a double size and a nullable text color.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

public interface OMLegend extends OMAbstractPropertyPart {
    PlaceEnum getPlace();

    void setPlace(PlaceEnum value);

    double getSize();

    void setSize(double value);

    Integer getTextColor();

    void setTextColor(Integer value);
}
