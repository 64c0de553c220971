/*
 * Extends the GIS markup source with a "Fill Color" property for regions. Line color and every
 * other key are passed up the chain, first to the GIS markup source and then to the generic
 * model-element handling.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

public class GISRegionPropertySource extends GISAbstractMarkupPropertySource<OMGISRegion>
{

    public GISRegionPropertySource(OMGISRegion element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        Object result;
        if ("Fill Color".equals(key))
        {
            // A set fill material takes precedence; otherwise the numeric fill color is returned.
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
        boolean processed = true;
        if ("Fill Color".equals(key))
        {
            if (value instanceof MaterialEnum)
            {
                element.setFillMaterial((MaterialEnum) value);
            }
            else
            {
                // Writing a color clears the fill material, while a material write leaves the
                // stored color in place but hidden from the getter.
                element.setFillColor((Integer) value);
                element.setFillMaterial(null);
            }
        }
        else
        {
            processed = super.setCustomPropertyValue(key, value);
        }
        return processed;
    }
}
