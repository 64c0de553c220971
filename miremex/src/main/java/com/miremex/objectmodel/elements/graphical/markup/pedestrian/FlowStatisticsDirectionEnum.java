/*
 * Three lower-case direction constants, so name() returns them lower-case.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum FlowStatisticsDirectionEnum {
    left,
    right,
    both
}
