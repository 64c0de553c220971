/*
 * Adds drawing settings to a data sequence: a flag for drawing the line, a horizontal-axis value
 * expression string, an InterpolationEnum mode, a double line width and a PointStyleEnum.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

public interface OMPlotExpression extends OMDataSequenceExpression {
    boolean isDrawLine();

    void setDrawLine(boolean value);

    String getHorizontalAxisValueExpression();

    void setHorizontalAxisValueExpression(String value);

    InterpolationEnum getInterpolation();

    void setInterpolation(InterpolationEnum value);

    double getLineWidth();

    void setLineWidth(double value);

    PointStyleEnum getPointStyle();

    void setPointStyle(PointStyleEnum value);
}
