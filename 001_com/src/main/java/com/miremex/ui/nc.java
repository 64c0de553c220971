package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;

import java.util.List;

/**
 * Generates the Java class of a parameter variation experiment: multiple runs of its agent type,
 * with the code run after each iteration and after the experiment.
 */
public class nc extends if_ {

	public String j(OMParamVariationExperiment e, List<ICodePlace> places, IModelGenerationContext context) {
		experiment(e, places, "ExperimentParamVariation");
		method("@Override\n\tpublic void onAfterIteration()", "super.onAfterIteration();", e, "AfterIterationCode",
				e.getAfterIterationCode());
		method("@Override\n\tpublic void onAfterExperiment()", "super.onAfterExperiment();", e, "AfterExperimentCode",
				e.getAfterExperimentCode());
		return end();
	}
}
