package com.miremex.objectmodel.elements.graphical.analysis;

import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;

/**
 * Common interface for table and chart analysis elements that can be updated
 * with interval set in update time properties during model run.
 *
 */
public interface IDataUpdatingElement {
    /**
     * When true, the element is refreshed at the interval held by getUpdateTimeProperties().
     */
    boolean isAutoUpdate();

    void setAutoUpdate(boolean b);

    OMRecurringEventProperties getUpdateTimeProperties();

    boolean isLogging();

    void setLogging(boolean b);

    String getName();
}
