/*
 * Exposes two color properties of an elevator, one for its walls and one for its platform, each
 * holding either a material or a plain numeric color. Reads return the material if one is set and
 * the color otherwise. A write with a MaterialEnum changes only the material. Any other value is
 * cast to Integer and stored as the color, and the material is cleared so the next read yields
 * that color. Other keys go to the generic model-element handling.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class ElevatorMarkupPropertySource extends AbstractModelElementPropertySource<Elevator>
{
    public ElevatorMarkupPropertySource(Elevator element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        Object result;

        if ("Wall Color".equals(key))
        {
            result = element.getWallMaterial() != null ? element.getWallMaterial() : element.getWallColor();
        }
        else if ("Platform Color".equals(key))
        {
            result = element.getPlatformMaterial() != null ? element.getPlatformMaterial() : element.getPlatformColor();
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
        if ("Wall Color".equals(key))
        {
            if (value instanceof MaterialEnum)
            {
                element.setWallMaterial((MaterialEnum) value);
            }
            else
            {
                element.setWallColor((Integer) value);
                element.setWallMaterial(null);
            }
            // Returning at once keeps both the platform branch and the superclass from also
            // handling this key.
            return true;
        }

        else if ("Platform Color".equals(key))
        {
            if (value instanceof MaterialEnum)
            {
                element.setPlatformMaterial((MaterialEnum) value);
            }
            else
            {
                // Values that are neither Integer nor material throw ClassCastException here.
                element.setPlatformColor((Integer) value);
                element.setPlatformMaterial(null);
            }
            return true;
        }

        // Only keys matched by neither branch reach this point, and the superclass's answer is
        // returned unchanged.
        return super.setCustomPropertyValue(key, value);
    }
}
