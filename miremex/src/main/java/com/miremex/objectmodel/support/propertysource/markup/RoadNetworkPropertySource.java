/*
 * Exposes the background color of a road network under "Road Background Color", storing either a
 * material or a numeric color on the network, and passes any other key to the generic
 * model-element source. Reads return the material while one is set and the color otherwise.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class RoadNetworkPropertySource extends AbstractModelElementPropertySource<OMRoadNetwork>
{
    public RoadNetworkPropertySource(OMRoadNetwork element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        Object result;

        if ("Road Background Color".equals(key))
        {
            result = element.getRoadBackgroundMaterial() != null ? element.getRoadBackgroundMaterial() : element.getRoadBackgroundColor();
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

        if ("Road Background Color".equals(key))
        {
            if (value instanceof MaterialEnum)
            {
                // Only the material changes; the earlier numeric color stays stored but is not
                // reported while a material exists.
                element.setRoadBackgroundMaterial((MaterialEnum) value);
            }
            else
            {
                // A non-material value must be an Integer, and the material is cleared afterwards
                // so the getter falls back to this color.
                element.setRoadBackgroundColor((Integer) value);
                element.setRoadBackgroundMaterial(null);
            }
            processed = true;
        }

        if (!processed)
        {
            processed = super.setCustomPropertyValue(key, value);
        }

        return processed;
    }
}
