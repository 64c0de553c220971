/*
 * Exposes a schedule element's properties, converting the "Repeat time" value through
 * ScheduleUtils between its stored form and the schedule's units, and passing every other property
 * id to the base class.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;

public class SchedulePropertySource extends AbstractModelElementPropertySource<OMSchedule> {
    public SchedulePropertySource(OMSchedule element) {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String compactPropertySourceId) {
        // The conversion takes the element's representation type and both interval settings, so
        // reads and writes must see the same settings to round-trip.
        if ("Repeat time".equals(compactPropertySourceId)) {
            return ScheduleUtils.getValueInUnits(
                element.getRepeatTime(), element.getRepresentationType(),
                element.getRepeatTimeInterval(), element.getTimeUnitsInterval()
            );
        }
        return super.getCustomPropertyValue(compactPropertySourceId);
    }

    @Override
    protected boolean setCustomPropertyValue(String compactPropertySourceId, Object value) {
        boolean handled = false;
        if ("Repeat time".equals(compactPropertySourceId)) {
            // The value for this id must be a Long; any other type throws ClassCastException here.
            long valueInMilliseconds = ScheduleUtils.getValueInMilliseconds((Long) value, element.getRepresentationType(),
                element.getRepeatTimeInterval(), element.getTimeUnitsInterval());
            element.setRepeatTime(valueInMilliseconds);
            handled = true;
        }
        // Ids other than "Repeat time" go to the base class, whose result reports whether any
        // handler accepted the id.
        if (!handled) {
            handled = super.setCustomPropertyValue(compactPropertySourceId, value);
        }
        return handled;
    }
}
