/*
 * Declares a progress bar control with a numeric range given as strings. It adds code strings for
 * determinate state, progress text and value, a flag to show the progress string, and an
 * OrientationEnum.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * Describes MireMex ProgressBar control
 */
public interface OMProgressBar extends INumericRangeControl, OMControl {
    String getDeterminateCode();

    void setDeterminateCode(String determinateCode);

    @Override
    String getMaxValue();

    void setMaxValue(String maxValue);

    @Override
    String getMinValue();

    void setMinValue(String minValue);

    OrientationEnum getOrientation();

    void setOrientation(OrientationEnum orientation);

    String getProgressStringCode();

    void setProgressStringCode(String progressStringCode);

    boolean isShowProgressString();

    void setShowProgressString(boolean showProgressString);

    String getValueCode();

    void setValueCode(String valueCode);

    /**
     * isVertical has no setter and is declared beside getOrientation; orientation is changed
     * through setOrientation.
     */
    boolean isVertical();
}
