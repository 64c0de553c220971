/*
 * Adds an action string and a logging flag to graphical elements, each readable and writable.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

public interface OMAbstractEvent extends OMAbstractGraphicalElement {

    String getAction();

    void setAction(String action);

    boolean isLogging();

    void setLogging(boolean logging);
}
