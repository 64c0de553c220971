/*
 * An OMInterval, with start, end and value, plus a flag saying whether it is annual.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

public interface OMException extends OMInterval {

  boolean isAnnually();
}
