/*
 * Adds a string expression to the replication settings; parameter variation experiments use it for
 * confidence computation.
 */
package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.OMReplicationProperties;

public interface OMParamVariationReplicationProperties extends OMReplicationProperties {

	String getExpressionForConfidenceComputation();

	void setExpressionForConfidenceComputation(String expressionForConfidenceComputation);

}
