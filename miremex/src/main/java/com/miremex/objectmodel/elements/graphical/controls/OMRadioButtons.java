/*
 * List-of-values control laid out with an OrientationEnum, with a read-only isVertical query.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * Describes MireMex RadioButtons control
 */
public interface OMRadioButtons extends OMListOfValuesControl {
    OrientationEnum getOrientation();

    void setOrientation(OrientationEnum orientation);

    boolean isVertical();
}
