/*
 * Draw-mode choice: both 2D and 3D, 2D only, or 3D only.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum ShapeDrawModeEnum {
    SHAPE_DRAW_2D3D,
    SHAPE_DRAW_2D,
    SHAPE_DRAW_3D
}
