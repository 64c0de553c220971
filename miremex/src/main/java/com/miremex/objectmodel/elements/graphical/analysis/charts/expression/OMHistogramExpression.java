/*
 * Styles one histogram chart entry with five Integer colors, named for the CDF, PDF, mean and the
 * low and high percent. It also holds an int line width and a title, and each color can be null on
 * its own.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.OMExpression;

public interface OMHistogramExpression extends OMExpression, ITitledExpression {
    Integer getColorCDF();

    void setColorCDF(Integer value);

    Integer getColorHighPercent();

    void setColorHighPercent(Integer value);

    Integer getColorLowPercent();

    void setColorLowPercent(Integer value);

    Integer getColorMean();

    void setColorMean(Integer value);

    Integer getColorPDF();

    void setColorPDF(Integer value);

    /**
     * The line width is an int here, while OMPlotExpression stores its line width as a double.
     */
    int getLineWidth();

    void setLineWidth(int value);

    @Override
    String getTitle();

    @Override
    void setTitle(String value);
}
