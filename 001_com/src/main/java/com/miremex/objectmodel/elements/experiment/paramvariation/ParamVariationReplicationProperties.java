package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ReplicationProperties;

/**
 * The replications of a parameter variation experiment, with the expression whose confidence
 * interval decides when a varying number of replications is enough.
 */
public class ParamVariationReplicationProperties extends ReplicationProperties implements OMParamVariationReplicationProperties {

	private String expressionForConfidenceComputation = "";

	@Override
	public String getExpressionForConfidenceComputation() {
		return expressionForConfidenceComputation;
	}

	@Override
	public void setExpressionForConfidenceComputation(String expressionForConfidenceComputation) {
		this.expressionForConfidenceComputation = expressionForConfidenceComputation;
	}
}
