/*
 * A data element holding a value code string, with a boolean flag marking the values as discrete.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.codegen.IEngineClassPresenter;

public interface OMStatistics extends IEngineClassPresenter, OMAbstractDataElement {
    boolean isDiscrete();

    void setDiscrete(boolean value);

    String getValueCode();

    void setValueCode(String value);
}
