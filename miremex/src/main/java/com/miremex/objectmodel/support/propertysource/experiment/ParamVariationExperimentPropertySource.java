/*
 * Adds parameter-variation properties to an experiment's property sheet. These are per-parameter
 * values held in two separate stores, freeform and range variation, each under its own id prefix,
 * plus extra stop conditions by index. Reads and writes try the freeform prefix, then the range
 * prefix, then stop conditions, then the superclass. Accept visits only the ids that apply under
 * the experiment's current settings.
 */
package com.miremex.objectmodel.support.propertysource.experiment;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.OMAbstractComplexParameterValue;
import com.miremex.objectmodel.elements.experiment.OMConditionBase;
import com.miremex.objectmodel.elements.experiment.OMParamValueStore;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.search.ISearchVisitor;

public class ParamVariationExperimentPropertySource extends AbstractExperimentWithRootPropertySource<OMParamVariationExperiment> {

	public ParamVariationExperimentPropertySource(OMParamVariationExperiment element) {
		super(element);
	}

	@Override
	protected Object getCustomPropertyValue(String id) {
		String prefix = "Freeform Parameter Value ";
		// A parameter can have an entry in both stores, and the id's prefix alone chooses which
		// one is read.
		OMParameter p = getParameterByPropertyName(id, prefix);
		if (p != null) {
			return element.getFreeformParamValues().getParameterValue(p);
		}
		prefix = "Range Variation Parameter Value ";
		p = getParameterByPropertyName(id, prefix);
		if (p != null) {
			return element.getRangeVariationParamValues().getParameterValue(p);
		}
		OMConditionBase condition = (OMConditionBase) ModelUtilities.findPrefixedProperty(element,
				e -> e.getModelTimeProperties().getAdditionalStopConditions(), id, "Stop Condition ");
		if (condition != null) {
			return condition.getExpression();
		}
		return super.getCustomPropertyValue(id);
	}

	@Override
	protected boolean setCustomPropertyValue(String id, Object value) {
		String prefix = "Freeform Parameter Value ";
		OMParameter p = getParameterByPropertyName(id, prefix);
		if (p != null) {
			OMParamValueStore freeformParamValues = element.getFreeformParamValues();
			OMAbstractComplexParameterValue prevValue = freeformParamValues.getParameterValue(p);
			// The value must be an OMFreeformParamValue or the cast throws. The event reports the
			// value it replaced.
			freeformParamValues.setParameterValue(p, (OMFreeformParamValue) value);
			((AbstractModelElement)element).firePropertyChange(id, prevValue, value);
			return true;
		}
		prefix = "Range Variation Parameter Value ";
		p = getParameterByPropertyName(id, prefix);
		if (p != null) {
			OMParamValueStore rangeVariationParamValues = element.getRangeVariationParamValues();
			OMAbstractComplexParameterValue prevValue = rangeVariationParamValues.getParameterValue(p);
			// The range store follows the same pattern and requires an OMRangeVariationParamValue.
			rangeVariationParamValues.setParameterValue(p, (OMRangeVariationParamValue) value);
			((AbstractModelElement)element).firePropertyChange(id, prevValue, value);
			return true;
		} else if (id.startsWith("Stop Condition ")) {
			// The index comes from the id tail, so "Stop Condition 0" edits the condition at index
			// 0. The value must be a String.
			int index = Integer.parseInt(id.substring("Stop Condition ".length(), id.length()));
			element.getModelTimeProperties().getStopCondition(index).setExpression((String) value);
			return true;
		} else {
			return super.setCustomPropertyValue(id, value);
		}
	}

	@Override
	public void accept(ISearchVisitor visitor, boolean deep) {
		super.accept(visitor, deep);
		// A root class must be set, since its parameter count is read directly.
		OMActiveObjectClass aoc = element.getActiveObjectClass();
		// Only the prefix of the active mode is visited, so when freeform parameters are on, range
		// values are not searched.
		String prefix = element.isUseFreeformParameters() ? "Freeform Parameter Value " : "Range Variation Parameter Value ";
		// "Parameter Value 0"...
		for (int i = 0, n = aoc.getParameters().size(); i < n; ++i) {
			accept(visitor, prefix + i);
		}
		// "Stop Condition 0"...
		for (int i = 0, n = element.getModelTimeProperties().getAdditionalStopConditions().size(); i < n; ++i) {
			accept(visitor, "Stop Condition " + i);
		}
		// Number of runs
		if (element.isUseFreeformParameters()) {
			// The run count id is visited only in freeform mode.
			accept(visitor, "Param Variation Number Of Runs");
		}
		// Add confidence
		if (element.getReplicationProperties().isUseReplication() && !element.getReplicationProperties().isFixedReplicationsNumber()) {
			accept(visitor, "Param Variation Expression For Confidence Computation");
		}
	}
}
