package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * Creates the model of the New Model wizard: a model with one agent type, Main, a simulation
 * experiment whose root it is, and the run configuration that the model reader gives a file without
 * one. The caller gives it its file and folder and adds it to the workspace.
 */
public class ModelLoader {

	private ModelLoader() {
	}

	public static OMModel loadModel(String name, String javaPackageName, ModelTimeUnitEnum timeUnit) {
		OMModel model = OM8.newAME(OMModel.class);
		model.setName(name);
		model.setJavaPackageName(javaPackageName);
		model.setModelTimeUnit(timeUnit);
		OMActiveObjectClass main = OM8.newAME(OMActiveObjectClass.class, model);
		main.setName("Main"); //$NON-NLS-1$
		model.addModelElement(main);
		OMSimulationExperiment simulation = OM8.newAME(OMSimulationExperiment.class, model);
		simulation.setName("Simulation"); //$NON-NLS-1$
		simulation.setActiveObjectClass(main);
		model.addModelElement(simulation);
		RunConfiguration runConfiguration = ElementCreator.create(RunConfiguration.class);
		ModelUtilities.setupNewRC(model, runConfiguration);
		model.addModelElement(runConfiguration);
		return model;
	}
}
