package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMColorMapping extends IEngineClassPresenter, OMAbstractModelElement {
    /**
     * Boxed Integer, so null is a legal color; check before unboxing.
     */
    Integer getColor();

    void setColor(Integer value);

    DoubleCompareTypeEnum getCompareType();

    void setCompareType(DoubleCompareTypeEnum value);

    /**
     * Typed as ICodeValue, unlike the String expression of OMDataSequenceExpression.
     */
    ICodeValue getExpression();

    void setExpression(ICodeValue value);

    /**
     * The title the chart's legend shows for the mapping: the text of its expression, empty when
     * it has none.
     */
    default String getTitle() {
        return getExpression() == null ? "" : getExpression().getCode();
    }
}
