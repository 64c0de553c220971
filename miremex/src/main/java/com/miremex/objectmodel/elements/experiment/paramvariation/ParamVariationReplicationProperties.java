/*
 * Extends the replication settings with one text property and inherits every other field, default
 * and annotation link. The new field joins the inherited @TopAdjacent chain by naming 'Experiment
 * Confidence Error Percent', the error percent's property string in the parent class.
 */
package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ReplicationProperties;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The replications of a parameter variation experiment, with the expression whose confidence
 * interval decides when a varying number of replications is enough.
 */
public class ParamVariationReplicationProperties extends ReplicationProperties implements OMParamVariationReplicationProperties {

	/**
	 * Starts as an empty string rather than null. The setter stores any value as given, null
	 * included, and like the inherited setters fires no change event.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Experiment Confidence Error Percent")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.EXPRESSION_FOR_CONFIDENCE_COMPUTATION)
	@Property("Param Variation Expression For Confidence Computation")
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
