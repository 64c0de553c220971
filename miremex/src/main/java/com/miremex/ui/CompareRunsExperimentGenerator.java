package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;

import java.util.List;

/**
 * Generates the Java class of a compare runs experiment: runs of its agent type whose root starts
 * with the experiment's parameter values.
 */
public class CompareRunsExperimentGenerator extends if_ {

	public String generate(OMCompareRunsExperiment e, List<ICodePlace> places, IModelGenerationContext context) {
		String root = experiment(e, places, "ExperimentCompareRuns");
		setupRootParameters(root, "rootObjectLoadedFromSnapshot", e.getParamValues());
		return end();
	}
}
