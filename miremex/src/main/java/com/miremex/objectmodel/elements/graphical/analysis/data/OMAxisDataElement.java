/*
 * A data element with horizontal and vertical axis expressions stored as strings, plus a boolean
 * flag for freezing the X axis.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

public interface OMAxisDataElement extends OMAbstractDataElement {
    boolean isFreezeXAxis();

    void setFreezeXAxis(boolean value);

    String getHorizontalAxisExpression();

    void setHorizontalAxisExpression(String value);

    String getVerticalAxisExpression();

    void setVerticalAxisExpression(String value);
}
