package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;

import java.util.List;

/**
 * Generates the Java class of a simulation experiment: a simulation of its agent type that sets the
 * root's parameters to the experiment's values.
 */
public class mk extends if_ {

	public String j(OMSimulationExperiment e, List<ICodePlace> places, IModelGenerationContext context) {
		String root = experiment(e, places, "ExperimentSimulation");
		setupRootParameters(root, "isFromSnapshot", e.getParamValues());
		return end();
	}
}
