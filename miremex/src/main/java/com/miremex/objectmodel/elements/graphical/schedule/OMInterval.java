/*
 * One schedule span with long start and end bounds and an untyped value, exposed as getters only.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.OMDataObject;

public interface OMInterval extends OMDataObject {

  long getEnd();

  long getStart();

  Object getValue();
}
