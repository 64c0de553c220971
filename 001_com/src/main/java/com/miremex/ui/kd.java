package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;

import java.util.List;

/**
 * Generates the Java class of an optimization experiment: multiple runs of its agent type by the
 * optimizer the experiment names, keeping the given number of log entries (OptQuest only).
 */
public class kd extends if_ {

	public String j(OMOptimizationExperiment e, List<ICodePlace> places, int logBufferLength, IModelGenerationContext context) {
		String root = experiment(e, places, "ExperimentOptimization");
		setupRootParameters(root, "restore", List.of());
		line("\t@Override");
		line("\tpublic OptimizationEngine getOptimizationEngineType() {");
		line("\t\treturn OptimizationEngine." + (e.getOptimizationEngine() == OptimizationEngineEnum.OPTQUEST ? "OPT_QUEST" : "GENETIC") + ";");
		line("\t}");
		line("");
		if (logBufferLength > 0) {
			line("\t{");
			line("\t\tsetLogBufferLength(" + logBufferLength + ");");
			line("\t}");
			line("");
		}
		method("@Override\n\tpublic void onAfterIteration()", "super.onAfterIteration();", e, "AfterIterationCode",
				e.getAfterIterationCode());
		method("@Override\n\tpublic void onAfterExperiment()", "super.onAfterExperiment();", e, "AfterExperimentCode",
				e.getAfterExperimentCode());
		return end();
	}
}
