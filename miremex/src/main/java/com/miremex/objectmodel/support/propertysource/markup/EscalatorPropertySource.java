/*
 * Adds a read-only "Number of Escalators" property for escalator groups, read from the group
 * itself.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class EscalatorPropertySource extends AbstractModelElementPropertySource<EscalatorGroup>
{
    public EscalatorPropertySource(EscalatorGroup element)
    {
        super(element);
    }

    @Override
    public Object getPropertyValue(String key)
    {
        // This overrides the public getter rather than the custom-property hook, so the key is
        // answered before the superclass does any lookup; there is no setter override here.
        if ("Number of Escalators".equals(key))
        {
            return element.getNumberOfEscalators();
        }
        return super.getPropertyValue(key);
    }
}
