/*
 * Adds oval size and fill colour to the line-styled property handling. "Width" and "Height" arrive
 * as text and replace one side of the size while keeping the other, and "Fill Color" follows the
 * same material-or-colour rule as the line colour. Unknown names, "Line Color" among them, go to
 * the superclass.
 */
package com.miremex.objectmodel.support.propertysource.shape;

import com.miremex.objectmodel.elements.geometry.GPrecisionDimension;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;

public class OvalPropertySource extends AbstractLineStyledShapePropertySource<Oval> {
    
    public OvalPropertySource(Oval element) {
        super(element);
    }
    
    @Override
    protected Object getCustomPropertyValue(String name) {
        if ("Fill Color".equals(name)) {
            return element.getFillMaterial() != null ? element.getFillMaterial() : element.getFillColor();
        } else {
            return super.getCustomPropertyValue(name);
        }
    }
    
    @Override
    protected boolean setCustomPropertyValue(String name, Object value) {
        // Starts as handled; only the final else branch clears it, which gives the superclass its
        // turn.
        boolean wasMet = true;
        if ("Width".equals(name)) {
            double newWidth = Double.parseDouble((String) value);
            double height = element.getHeight();
            // For example, "12.5" on an oval of height 4 gives a size of 12.5 by 4; text that is
            // not a number throws NumberFormatException.
            element.setSize(new GPrecisionDimension(newWidth, height));
        } else if ("Height".equals(name)) {
            double width = element.getWidth();
            double newHeight = Double.parseDouble((String) value);
            element.setSize(new GPrecisionDimension(width, newHeight));
        } else if ("Fill Color".equals(name)) {
            if (value instanceof MaterialEnum) {
                element.setFillMaterial((MaterialEnum) value);
            } else {
                element.setFillColor((Integer) value);
                element.setFillMaterial(null);
            }
        } else {
            wasMet = false;
        }
        if (!wasMet) {
            wasMet = super.setCustomPropertyValue(name, value);
        }
        return wasMet;
    }
}
