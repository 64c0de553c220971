/*
 * Declares a date and a boolean flag for event occurrence, each with a getter and a setter.
 */
package com.miremex.objectmodel.elements.graphical.event;

import java.util.Date;

public interface IRecurringEventProperties {

    Date getOccurrenceDate();

    boolean isOccurrenceAtTime();

    void setOccurrenceAtTime(boolean occurrenceAtTime);

    void setOccurrenceDate(Date occurrenceDate);
}
