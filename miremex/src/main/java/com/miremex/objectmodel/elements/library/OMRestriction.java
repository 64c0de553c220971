/*
 * Read-only data object holding a regular expression and a maximum count.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.OMDataObject;

public interface OMRestriction extends OMDataObject{

	int getMaxCount();

	String getRegex();


}
