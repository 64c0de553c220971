package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.nio.file.Paths;

/**
 * Builds a test experiment that runs a simulation experiment, taking over its Java machine settings.
 * The element is not added to the model.
 */
public class TestExperimentFactory {

	private TestExperimentFactory() {
	}

	/**
	 * @param model the model that will hold the test experiment
	 * @param simulation the simulation experiment to run, possibly of another model; its model file is
	 *            then recorded relative to this model's folder
	 */
	public static OMTestExperiment createFrom(OMModel model, String name, OMSimulationExperiment simulation) {
		OMTestExperiment test = OM8.newAME(OMTestExperiment.class, model);
		test.setName(name);
		test.setSimulationReference(new ClassReference<>(simulation));
		test.setVmArgs(simulation.getVmArgs());
		test.setMaximumMemory(simulation.getMaximumMemory());
		test.setCommandLineArguments(simulation.getCommandLineArguments());
		OMModel simulationModel = simulation.getModel();
		if (simulationModel != null && simulationModel != model && simulationModel.getFileName() != null) {
			test.setModelRelativePath(Paths.get(model.getModelFolder()).relativize(Paths.get(simulationModel.getModelFolder())
					.resolve(Paths.get(simulationModel.getFileName()).getFileName())).toString());
		}
		return test;
	}
}
