/*
 * Adds a "Fill Color" property to rack storage whose value is either a material or a plain numeric
 * color; anything else is handled by the generic model-element source. Reads prefer the material,
 * and writing a color clears the material so the color shows through.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class RackStoragePropertySource extends AbstractModelElementPropertySource<OMRackStorage>
{
    public RackStoragePropertySource(OMRackStorage element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        Object result;
        if ("Fill Color".equals(key))
        {
            // The type of object returned depends on whether a fill material is set.
            result = element.getFillMaterial() != null ? element.getFillMaterial() : element.getFillColor();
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
        boolean processed = false;

        if ("Fill Color".equals(key))
        {
            if (value instanceof MaterialEnum)
            {
                element.setFillMaterial((MaterialEnum) value);
            }
            else
            {
                // Values that are not a MaterialEnum must be an Integer, otherwise a
                // ClassCastException is thrown.
                element.setFillColor((Integer) value);
                element.setFillMaterial(null);
            }
            processed = true;
        }

        if (!processed)
        {
            // The superclass result is passed on, so unknown keys report whatever the base
            // decides.
            processed = super.setCustomPropertyValue(key, value);
        }

        return processed;
    }
}
