/*
 * A chart part for the plot area. It holds nullable Integer colors for the background, border and
 * grid, plus double values for width, height and the x and y offsets.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

public interface OMChartArea extends OMAbstractPropertyPart {
    Integer getBackgroundColor();

    void setBackgroundColor(Integer value);

    Integer getBorderColor();

    void setBorderColor(Integer value);

    Integer getGridColor();

    void setGridColor(Integer value);

    double getHeight();

    void setHeight(double value);

    double getWidth();

    void setWidth(double value);

    double getXOffset();

    void setXOffset(double value);

    double getYOffset();

    void setYOffset(double value);
}
