/*
 * Maps the color and slope properties of area markup to string keys. Each color key reports a
 * material when one is set and the plain color otherwise. Writing a plain color clears the
 * material, so the two stay exclusive for the getter. Slope keys read and write the X and Y parts
 * of the element's slope object, and any other key falls through to the generic model-element
 * handling.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class AbstractAreaMarkupPropertySource<T extends AbstractAreaMarkup> extends AbstractModelElementPropertySource<T>
{
    public AbstractAreaMarkupPropertySource(T element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        Object result;
        if ("Fill Color".equals(key))
        {
            // The material wins whenever it is non-null, so the result is either a MaterialEnum or
            // the stored color.
            result = element.getFillMaterial() != null ? element.getFillMaterial() : element.getFillColor();
        }
        else if ("Line Color".equals(key))
        {
            result = element.getLineMaterial() != null ? element.getLineMaterial() : element.getLineColor();
        }
        else if ("Slope X".equals(key))
        {
            result = element.getSlope().getSlopeX();
        }
        else if ("Slope Y".equals(key))
        {
            result = element.getSlope().getSlopeY();
        }
        else
        {
            result = super.getCustomPropertyValue(key);
        }
        return result;
    }

    @Override
    protected boolean setCustomPropertyValue(String key, Object value)
    {
        boolean processed = true;

        if ("Fill Color".equals(key))
        {
            if (value instanceof MaterialEnum)
            {
                // Only the material is replaced; the earlier color stays stored but is hidden by
                // the getter while a material is set.
                element.setFillMaterial((MaterialEnum) value);
            }
            else
            {
                // Any value that is not a MaterialEnum is cast to Integer, so other types throw
                // ClassCastException; clearing the material afterwards makes the getter return
                // this color.
                element.setFillColor((Integer) value);
                element.setFillMaterial(null);
            }
        }
        else if ("Line Color".equals(key))
        {
            if (value instanceof MaterialEnum)
            {
                element.setLineMaterial((MaterialEnum) value);
            }
            else
            {
                element.setLineColor((Integer) value);
                element.setLineMaterial(null);
            }

        }
        else if ("Slope X".equals(key))
        {
            // Slope values must be Double, and the slope object is changed in place rather than
            // replaced.
            element.getSlope().setX((Double) value);
        }
        else if ("Slope Y".equals(key))
        {
            element.getSlope().setY((Double) value);
        }
        else
        {
            processed = false;
        }

        // processed stays true for every key matched above, so only unmatched keys reach the
        // superclass.
        if (!processed)
        {
            processed = super.setCustomPropertyValue(key, value);
        }

        return processed;
    }
}
