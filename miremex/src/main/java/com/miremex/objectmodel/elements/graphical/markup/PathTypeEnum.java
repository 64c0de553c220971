package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Type of the ground path.
 */
public enum PathTypeEnum {
    /**
     * Dashed line
     */
    dashedLine,

    /**
     * Line
     */
    line,

    /**
     * Road
     */
    road,

    /**
     * Railroad
     */
    railroad,

    /**
     * Conveyor
     */
    conveyor,
}
