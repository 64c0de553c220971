/*
 * Defines the contract shared by plots: a list of plot expressions, a draw-line flag and an
 * interpolation setting, a writable samples-to-keep count, and a vertical scale whose type and
 * bounds come from IVerticalScaleType.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.IVerticalScaleType;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;

import java.util.List;

public interface OMAbstractPlot extends IDatasetExpressions, OMAbstractChart, IVerticalScaleType {

    /**
     * Narrows the wildcard list returned by IDatasetExpressions to List<OMPlotExpression>, a
     * covariant override that Java allows.
     */
    @Override
    List<OMPlotExpression> getDatasetExpressions();

    public boolean isDrawLine();

    public void setDrawLine(boolean b);

    public InterpolationEnum getInterpolation();

    public void setInterpolation(InterpolationEnum value);

    /**
     * Keeps the inherited signature and pairs it with the setter below, so the sample count is
     * writable on plots.
     */
    @Override
    public long getSamplesToKeep();

    public void setSamplesToKeep(long l);

    @Override
    public String getVerScaleFromExpression();

    @Override
    public void setVerScaleFromExpression(String s);

    @Override
    public String getVerScaleToExpression();

    @Override
    public void setVerScaleToExpression(String s);

    @Override
    public ScaleTypeEnum getVerScaleType();

    @Override
    public void setVerScaleType(ScaleTypeEnum value);
}
