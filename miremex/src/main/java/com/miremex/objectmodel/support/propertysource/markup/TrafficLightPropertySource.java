/*
 * Maps indexed traffic-light phase durations to keys made of a fixed prefix followed by a number,
 * and passes other keys to the generic model-element source.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class TrafficLightPropertySource extends AbstractModelElementPropertySource<OMTrafficLight>
{
    public TrafficLightPropertySource(OMTrafficLight element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        // The length check sends the bare prefix, with no index, to the superclass;
        // "TRAFFIC_LIGHT_DURATIONS2" parses to index 2, and a non-numeric suffix throws
        // NumberFormatException.
        if (key.startsWith("TRAFFIC_LIGHT_DURATIONS") && key.length() > "TRAFFIC_LIGHT_DURATIONS".length())
        {
            int index = Integer.valueOf(key.substring("TRAFFIC_LIGHT_DURATIONS".length()));
            // The parsed index goes straight to the durations lookup.
            return element.getDurations().get(index);
        }
        return super.getCustomPropertyValue(key);
    }

    @Override
    protected boolean setCustomPropertyValue(String key, Object value)
    {
        if (key.startsWith("TRAFFIC_LIGHT_DURATIONS") && key.length() > "TRAFFIC_LIGHT_DURATIONS".length())
        {
            // Parses the index the same way, then updates that phase through a cast of the element
            // to TrafficLight, with the value required to be a CodeValue.
            int index = Integer.valueOf(key.substring("TRAFFIC_LIGHT_DURATIONS".length()));
            ((TrafficLight)element).setPhaseDuration(index, (CodeValue)value);
            return true;
        }
        return super.setCustomPropertyValue(key, value);
    }
}
