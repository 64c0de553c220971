/*
 * An axis data element that adds a long count of samples to keep.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.codegen.IEngineClassPresenter;

public interface OMDataSet extends IEngineClassPresenter, OMAxisDataElement {
    long getSamplesToKeep();

    void setSamplesToKeep(long value);
}
