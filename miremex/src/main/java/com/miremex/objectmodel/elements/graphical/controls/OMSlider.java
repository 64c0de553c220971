/*
 * Declares a slider control with a default-value code, an optional variable link and a numeric
 * range. The range bounds and step are strings, and an orientation is set through setOrientation,
 * while isVertical is read-only.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;

/**
 * Describes MireMex Slider control
 */
public interface OMSlider extends IDefaultValueCode, INumericRangeControl, IVariableLinkable, OMControl {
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

    OrientationEnum getOrientation();

    void setOrientation(OrientationEnum orientation);

    /**
     * The step is held as a string, like the min and max values, not as a number.
     */
    String getStep();

    void setStep(String step);

    boolean isVertical();
}
