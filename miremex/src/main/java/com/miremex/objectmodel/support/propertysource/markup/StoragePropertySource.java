/*
 * Adds two storage properties: a "Fill Color" that holds either a material or a numeric color, and
 * an "Aisle Below" flag. Keys matching neither fall through to the generic model-element source.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class StoragePropertySource extends AbstractModelElementPropertySource<OMStorage>
{
    public StoragePropertySource(OMStorage element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        Object result;
        if ("Fill Color".equals(key))
        {
            // The material is returned when one is set, otherwise the numeric fill color.
            result = element.getFillMaterial() != null ? element.getFillMaterial() : element.getFillColor();
        }
        else if ("Aisle Below".equals(key))
        {
            result = element.isAisleBelow();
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
                // A color write must carry an Integer, and it also clears the material so reads
                // return the color.
                element.setFillColor((Integer) value);
                element.setFillMaterial(null);
            }
            processed = true;
        }

        // This is a separate check rather than an else branch, but the two keys can never both
        // match, so at most one of these branches runs.
        if ("Aisle Below".equals(key))
        {
            // The value must be a Boolean.
            element.setAisleBelow( (Boolean) value);
            processed = true;
        }

        if (!processed)
        {
            processed = super.setCustomPropertyValue(key, value);
        }

        return processed;
    }
}
