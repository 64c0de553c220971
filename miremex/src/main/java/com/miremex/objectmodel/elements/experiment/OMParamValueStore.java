/*
 * Declares a data object that maps each OMParameter to a complex parameter value of type V, read
 * and written one parameter at a time or read as the whole map.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.IParamValueStore;
import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.Map;

public interface OMParamValueStore<V extends OMAbstractComplexParameterValue> extends IParamValueStore, OMDataObject {

    public Map<OMParameter, V> getParametersAndValues();

    public void setParameterValue(final OMParameter parameter, final V value);

    public V getParameterValue(final OMParameter parameter);
}
