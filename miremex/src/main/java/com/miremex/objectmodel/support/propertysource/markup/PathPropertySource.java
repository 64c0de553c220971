/*
 * Gives paths a "Line Color" property that holds either a material or a numeric color, and passes
 * all other keys to the generic model-element source. A material write replaces only the material.
 * A color write also clears the material, so the getter, which favours the material, returns the
 * new color.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class PathPropertySource extends AbstractModelElementPropertySource<Path>
{
    public PathPropertySource(Path element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        Object result;
        if ("Line Color".equals(key))
        {
            // The result is a MaterialEnum when one is set, otherwise the stored line color.
            result = element.getLineMaterial() != null ? element.getLineMaterial() : element.getLineColor();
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

        if ("Line Color".equals(key))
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

            processed = true;
        }

        if (!processed)
        {
            // Reached only for keys other than the line color.
            processed = super.setCustomPropertyValue(key, value);
        }

        return processed;
    }
}
