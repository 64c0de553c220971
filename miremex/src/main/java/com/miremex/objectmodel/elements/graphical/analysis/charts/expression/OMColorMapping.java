/*
 * Pairs a color with a DoubleCompareTypeEnum operator and an ICodeValue expression, and takes a
 * title from ITitledExpression. It is a model element that also presents an engine class.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMColorMapping extends IEngineClassPresenter, OMAbstractModelElement, ITitledExpression {
    /**
     * The color is a boxed Integer, so it may be null as well as any int value.
     */
    Integer getColor();

    void setColor(Integer value);

    DoubleCompareTypeEnum getCompareType();

    void setCompareType(DoubleCompareTypeEnum value);

    ICodeValue getExpression();

    void setExpression(ICodeValue value);
}
