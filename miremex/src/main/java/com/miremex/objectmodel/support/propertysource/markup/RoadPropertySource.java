/*
 * Exposes a road's delimiter color under "Road Delimiter Color" as either a material or a numeric
 * color; every other key goes to the generic model-element source.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class RoadPropertySource extends AbstractModelElementPropertySource<OMRoad>
{
    public RoadPropertySource(OMRoad element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        Object result;
        if ("Road Delimiter Color".equals(key))
        {
            // Prefers the delimiter material and falls back to the delimiter color only when no
            // material is set.
            result = element.getRoadDelimiterMaterial() != null ? element.getRoadDelimiterMaterial() : element.getRoadDelimiterColor();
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
        // Starts as true since only the else branch overwrites it, with the superclass's verdict
        // on the key.
        boolean processed = true;
        if ("Road Delimiter Color".equals(key))
        {
            if (value instanceof MaterialEnum)
            {
                element.setRoadDelimiterMaterial((MaterialEnum) value);
            }
            else
            {
                // Casting a non-material value to Integer throws ClassCastException for other
                // types; the material is then cleared so reads return this color.
                element.setRoadDelimiterColor((Integer) value);
                element.setRoadDelimiterMaterial(null);
            }
        }
        else
        {
            processed = super.setCustomPropertyValue(key, value);
        }
        return processed;
    }
}
