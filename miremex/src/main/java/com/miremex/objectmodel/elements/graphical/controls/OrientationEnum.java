/*
 * Layout directions used by progress bars, sliders and radio buttons.
 */
package com.miremex.objectmodel.elements.graphical.controls;

public enum OrientationEnum {
    VERTICAL,
    HORIZONTAL
}
