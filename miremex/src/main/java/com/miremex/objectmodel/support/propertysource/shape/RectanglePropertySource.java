/*
 * Gives a rectangle's "Fill Color" property its two forms, a MaterialEnum or an Integer colour,
 * and sends other property names to the line-styled base class.
 */
package com.miremex.objectmodel.support.propertysource.shape;

import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

/**
 * Resolves the fill of a rectangle: a fill material, when set, is shown in place of the fill color.
 */
public class RectanglePropertySource extends AbstractLineStyledShapePropertySource<Rectangle> {

    public RectanglePropertySource(Rectangle element) {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String name) {
        // With both a material and a colour stored, the material is returned; the colour only when
        // no material is set.
        if ("Fill Color".equals(name)) {
            return element.getFillMaterial() != null ? element.getFillMaterial() : element.getFillColor();
        } else {
            return super.getCustomPropertyValue(name);
        }
    }

    @Override
    protected boolean setCustomPropertyValue(String name, Object value) {
        boolean wasMet = false;
        if ("Fill Color".equals(name)) {
            if (value instanceof MaterialEnum) {
                element.setFillMaterial((MaterialEnum) value);
            } else {
                // Writing a colour drops the material so that the colour becomes what reads
                // return.
                element.setFillColor((Integer) value);
                element.setFillMaterial(null);
            }
            wasMet = true;
        }
        if (!wasMet) {
            wasMet = super.setCustomPropertyValue(name, value);
        }
        return wasMet;
    }
}
