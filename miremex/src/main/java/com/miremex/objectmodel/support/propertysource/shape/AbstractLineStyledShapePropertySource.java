/*
 * Exposes a line-styled shape's "Line Color" as one property backed by either a material or a
 * plain colour, and hands every other property name to the model-element base class.
 */
package com.miremex.objectmodel.support.propertysource.shape;

import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public abstract class AbstractLineStyledShapePropertySource<T extends AbstractLineStyledShape> extends AbstractModelElementPropertySource<T> {
    
    public AbstractLineStyledShapePropertySource(T element) {
        super(element);
    }
    
    @Override
    protected Object getCustomPropertyValue(String name) {
        if ("Line Color".equals(name)) {
            // A set material wins over the colour, so the colour shows only while the material is
            // null.
            return element.getLineMaterial() != null ? element.getLineMaterial() : element.getLineColor();
        } else {
            return super.getCustomPropertyValue(name);
        }
    }
    
    @Override
    protected boolean setCustomPropertyValue(String name, Object value) {
        boolean wasMet = false;
        if ("Line Color".equals(name)) {
            if (value instanceof MaterialEnum) {
                element.setLineMaterial((MaterialEnum) value);
            } else {
                element.setLineColor((Integer) value);
                // Clearing the material makes the getter return the new colour; a value that is
                // neither a MaterialEnum nor an Integer fails the cast above.
                element.setLineMaterial(null);
            }

            wasMet = true;
        }
        if (!wasMet) {
            wasMet = super.setCustomPropertyValue(name, value);
        }
        return wasMet;
    }
}
