package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMDataObject;

/**
 * Base interface for complex parameter values.
 */
public interface OMAbstractComplexParameterValue extends OMDataObject {
    // No members.
}
