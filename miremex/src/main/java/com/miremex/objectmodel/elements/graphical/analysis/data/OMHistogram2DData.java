/*
 * An axis data element for a two-dimensional histogram. Each axis has an int interval count and a
 * from/to range, both ends written as expression strings. An array of doubles named envelopes is
 * stored beside these.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.codegen.IEngineClassPresenter;

public interface OMHistogram2DData extends IEngineClassPresenter, OMAxisDataElement {
    double[] getEnvelopes();

    void setEnvelopes(double[] value);

    int getHorizontalIntervals();

    void setHorizontalIntervals(int value);

    String getHorizontalRangeFromExpression();

    void setHorizontalRangeFromExpression(String value);

    String getHorizontalRangeToExpression();

    void setHorizontalRangeToExpression(String value);

    int getVerticalIntervals();

    void setVerticalIntervals(int value);

    String getVerticalRangeFromExpression();

    void setVerticalRangeFromExpression(String value);

    String getVerticalRangeToExpression();

    void setVerticalRangeToExpression(String value);
}
