/*
 * Declares an experiment that also carries parameter data through IParameterized: a settable list
 * of name-value pairs, a list of parameter values and a reference to a database table returned as
 * context.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.references.IReference;

import java.util.List;

public interface OMParameterizedExperiment extends IParameterized, OMExperiment {

    @Override
    public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference();

    @Override
    public List<OMParamNameValue> getParamNameValues();

    public void setParamNameValues(final List<OMParamNameValue> paramNameValues);

    /**
     * Unlike getParamNameValues, this list is marked as a PeerReference of type COMPLEX_MANAGEMENT
     * and has no setter here.
     */
    @Override
    @PeerReference(PeerReference.Type.COMPLEX_MANAGEMENT)
    public List<OMParamValue> getParamValues();
}
