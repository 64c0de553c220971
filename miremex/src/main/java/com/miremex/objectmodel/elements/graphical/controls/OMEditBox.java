/*
 * Declares an edit box control with static fill, text styling, a default-value code, a numeric
 * range and an optional variable link. Its min and max are strings, not numbers.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.references.OMVariableReference;

/**
 * Describes MireMex EditBox control
 */
public interface OMEditBox extends IFillableStatic, IDefaultValueCode, INumericRangeControl, IVariableLinkable,
        OMControlWithText {
    @Override
    String getDefaultValueCode();

    @Override
    void setDefaultValueCode(String defaultValueCode);

    @Override
    boolean isLinkTo();

    @Override
    void setLinkTo(boolean linkTo);

    @Override
    OMVariableReference getLink();

    @Override
    void setLink(OMVariableReference link);

    @Override
    String getMaxValue();

    void setMaxValue(String maxValue);

    @Override
    String getMinValue();

    void setMinValue(String minValue);


}
