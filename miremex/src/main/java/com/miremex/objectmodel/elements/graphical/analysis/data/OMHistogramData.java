/*
 * Settings for a one-dimensional histogram: a value string and a title, a min/max range given as
 * expression strings together with an autodetect flag, and the interval count and initial interval
 * size. It also has flags for computing the CDF and percentiles, with int low and high percents.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.codegen.IEngineClassPresenter;

public interface OMHistogramData extends IEngineClassPresenter, OMAbstractDataElement {
    boolean isCalculateCDF();

    void setCalculateCDF(boolean value);

    boolean isCalculatePercentiles();

    void setCalculatePercentiles(boolean value);

    int getHighPercent();

    void setHighPercent(int value);

    /**
     * The initial interval size is a String, like the range expressions, and not a number.
     */
    String getInitialIntervalSize();

    void setInitialIntervalSize(String value);

    int getLowPercent();

    void setLowPercent(int value);

    boolean isMinMaxAutodetect();

    void setMinMaxAutodetect(boolean value);

    int getNumberOfIntervals();

    void setNumberOfIntervals(int value);

    String getRangeMaxExpression();

    void setRangeMaxExpression(String value);

    String getRangeMinExpression();

    void setRangeMinExpression(String value);

    String getTitle();

    void setTitle(String value);

    String getValue();

    void setValue(String value);
}
