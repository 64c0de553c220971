/*
 * Read access to an element's parameter values, as a list or looked up by OMParameter, plus
 * name/value pairs and a reference to a context database table.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IReference;

import java.util.List;

public interface IParameterized {

	public List<OMParamValue> getParamValues();

	public OMParamValue getParamValue(OMParameter parameter);

	public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference();

	public List<OMParamNameValue> getParamNameValues();
}
