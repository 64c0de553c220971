/*
 * Exposes an overhead crane's number of bridges as a read-only property and skips the default
 * property values step.
 */
package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class OverheadCranePropertySource extends AbstractModelElementPropertySource<OMOverheadCrane>
{
    public OverheadCranePropertySource(OMOverheadCrane element)
    {
        super(element);
    }

    @Override
    public Object getPropertyValue(String key)
    {
        // Because this overrides the public getter, the bridges key is checked before any base
        // lookup; all other keys go to the superclass.
        return "OVERHEAD_CRANE_NUMBER_OF_BRIDGES".equals(key)
                ? element.getNumberOfBridges()
                : super.getPropertyValue(key);
    }

    /**
     * The empty override replaces the base step, so nothing the superclass would set here gets set
     * for cranes.
     */
    @Override
    protected void setDefaultPropertyValues()
    {
        // intentionally does nothing
        return;
    }
}
