/*
 * Holds recurring event settings: the occurrence date and flag from IRecurringEventProperties,
 * redeclared with the same signatures, plus an occurrence time and a recurrence value, each tied
 * to TimeUnits.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.Collection;
import java.util.Date;

/**
 * Carries the NotEngineClass marker and reads as a container whose children are plain model
 * elements.
 */
public interface OMRecurringEventProperties extends NotEngineClass, IReadContainer, OMAbstractModelElement, IRecurringEventProperties {

    @Override
    Collection<OMAbstractModelElement> getChildren();

    @Override
    boolean isOccurrenceAtTime();

    @Override
    void setOccurrenceAtTime(boolean occurrenceAtTime);

    @Override
    Date getOccurrenceDate();

    @Override
    void setOccurrenceDate(Date occurrenceDate);

    /**
     * The value type is a wildcard, and only the unit family is fixed to TimeUnits.
     */
    ICodeUnitValue<?, TimeUnits> getOccurrenceTimeCode();

    void setOccurrenceTimeCode(ICodeUnitValue<?, TimeUnits> occurrenceTimeCode);

    ICodeUnitValue<?, TimeUnits> getRecurrenceCode();

    void setRecurrenceCode(ICodeUnitValue<?, TimeUnits> recurrenceCode);
}
